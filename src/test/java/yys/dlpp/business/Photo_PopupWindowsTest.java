/*
 * Tests the photo-source popup reached from the damage input's close-up image. Drawing is refused
 * while no photo exists. A picked gallery image comes back as a result and is kept under another
 * path. Drawing on that copy in the handwriting screen returns result code 20 with a new file
 * path. Each reopening of the popup is checked through the imagePath extra that the input screen
 * passes, which follows the caller's photo through both round trips.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import yys.dlpp.R;
import yys.dlpp.pic.HandWritingActivity;

public class Photo_PopupWindowsTest extends CaptureTestCase {
	/** 照片来源: drawing needs a photo; a gallery picture, drawn on (result 20 + returnFilePath), becomes the caller's photo */
	@Test
	public void galleryPictureDrawnOn() throws Exception {
		login("13800000000", "", false);
		Input_Damage input = start(Input_Damage.class,
				new Intent(RuntimeEnvironment.getApplication(), Input_Damage.class).putExtra("DamageType", "0"));
		input.findViewById(R.id.img_damage_jj).performClick();
		Photo_PopupWindows popup = opened(input, Photo_PopupWindows.class);
		assertEquals("请先拍照", toastOf(popup, R.id.btn_draw_photo));
		popup.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = nextStarted(popup);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery picture is a real 60×80 JPEG written to the cache directory, so there are
		// bytes to read when the pick result arrives.
		File gallery = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		Bitmap bmp = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		try (FileOutputStream os = new FileOutputStream(gallery)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// The pick result carries the file URI as its data, as a gallery would return it.
		shadowOf(popup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		back(input, popup);

		input.findViewById(R.id.img_damage_jj).performClick();
		popup = opened(input, Photo_PopupWindows.class);
		String copy = popup.getIntent().getStringExtra("imagePath");
		// The popup gets a path other than the picked file's, so the input screen holds its own
		// copy.
		assertFalse(copy.equals(gallery.getPath()));
		popup.findViewById(R.id.btn_draw_photo).performClick();
		HandWritingActivity hw = opened(popup, HandWritingActivity.class);
		assertEquals(copy, hw.getIntent().getStringExtra("imagePath"));
		View pad = hw.findViewById(R.id.handwriteview);
		// The pad is drawn onto an off-screen canvas before and after each touch, so the view's
		// own drawing runs for every step of the stroke.
		Canvas screen = new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888));
		pad.draw(screen);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.draw(screen);
		// A move from (10,10) to the opposite corner, 50 ms after the down, makes one diagonal
		// stroke.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pad.getWidth() - 10, pad.getHeight() - 10, 0));
		pad.draw(screen);
		hw.findViewById(R.id.layout_save).performClick();
		waitFor("the drawing", () -> hw.isFinishing());
		// Saving ends the handwriting screen with code 20; the two back calls then pass that
		// result to the popup and the popup's result on to the input screen.
		assertEquals(20, shadowOf(hw).getResultCode());
		back(popup, hw);
		back(input, popup);

		input.findViewById(R.id.img_damage_jj).performClick();
		String drawn = opened(input, Photo_PopupWindows.class).getIntent().getStringExtra("imagePath");
		assertEquals(shadowOf(hw).getResultIntent().getStringExtra("returnFilePath"), drawn);
		// The drawn file lies under the handwriting screen's temporary image path and is not
		// empty.
		assertTrue(drawn.contains(HandWritingActivity.IMAGE_TEMP_PATH));
		assertTrue(new File(drawn).length() > 0);
	}
}
