package yys.dlpp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;

/** Steps the capture screens share: a GPS fix, photos through Photo_PopupWindows, list and confirm dialogs. */
public abstract class CaptureTestCase extends AppTestCase {
	/** the seed's road 人民大道 (bd09ll degrees) */
	static final double LON = 121.4737, LAT = 31.2304;

	/** Android hands a file:// camera output of an app below targetSdk 30 to the media store's scan_file first */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void gpsFix() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		deviceAt(LAT, LON);
	}

	/**
	 * Takes a photo (a plain picture of the colour) through the Photo_PopupWindows the caller just opened
	 * and hands its result back to the caller; returns the photo's file.
	 */
	static File takePhoto(Activity caller, int color) throws Exception {
		Photo_PopupWindows popup = opened(caller, Photo_PopupWindows.class);
		popup.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = nextStarted(popup);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(out.getPath());
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (FileOutputStream os = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, null);
		back(caller, popup);
		return photo;
	}

	/** starts the screen of the given type that the caller just opened */
	static <T extends Activity> T opened(Activity caller, Class<T> type) throws InterruptedException {
		Intent open = nextStarted(caller);
		assertEquals(type.getName(), open.getComponent().getClassName());
		return start(type, open);
	}

	/** hands the finished screen's result back to the caller that opened it */
	static void back(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** clicks the view and returns the first toast it shows (a form check) */
	static String toastOf(Activity activity, int id) throws InterruptedException {
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		toastAfter(shown);
		Toast first = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(shown);
		return ReflectionHelpers.getField(Shadow.extract(first), "text");
	}

	/** waits for a list dialog (a code list the server sent) and picks its item; returns the items */
	static CharSequence[] choose(int which) throws InterruptedException {
		waitFor("a list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		shadowOf(dialog).clickOnItem(which);
		return items;
	}

	/** presses the positive button of the dialog shown last */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 上报: confirms the form's report and waits until the screen closes after the server took it */
	static void send(Activity form) throws InterruptedException {
		form.findViewById(R.id.btn_bridgeinfo_title_state).performClick();
		confirm();
		waitFor("the report", () -> form.isFinishing());
	}

	/** the report the stand-in server stored last */
	JSONObject lastReport() {
		return server.store().damages.get(server.store().damages.size() - 1);
	}
}
