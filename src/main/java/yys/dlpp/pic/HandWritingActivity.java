/*
 * Hosts the HandWrite view so the user can mark up the image whose path arrives in the imagePath
 * extra, then returns the saved file's path. Saving is a round trip: the save button sends message
 * 2 to the view's handler1, the view captures its bitmap and posts message 3 to the static hh, and
 * hh writes a JPEG under external storage. It then finishes with result code 20 and a
 * returnFilePath extra, which stays empty if compression fails.
 */
package yys.dlpp.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import soja.base.RandomStrg;

import yys.dlpp.R;
import yys.dlpp.business.Photo_PopupWindows;

public class HandWritingActivity extends Activity {

	
	private HandWrite handWrite = null;
	private RelativeLayout clear = null;
	private RelativeLayout save = null;
	private ImageView saveImage  = null;
	private String gs_imagePath = "";
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final String IMAGE_TEMP_PATH = "/picName/images/handwrite";
    private String returnFilePath = "";
    
	public static String g_strPicturePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.drawpic);
		gs_imagePath = this.getIntent().getStringExtra("imagePath");
		handWrite = (HandWrite) findViewById(R.id.handwriteview);
		save = (RelativeLayout) findViewById(R.id.layout_save);
		saveImage = (ImageView) findViewById(R.id.saveimage);
		clear = (RelativeLayout) findViewById(R.id.layout_clear);
		
		clear.setOnClickListener(new clearListener());
		save.setOnClickListener(new saveListener());
		
		initBitmap();
		
		handerl();
		
	}
	
	/**
	 * Decodes at RGB_565, then copies to a mutable ARGB_8888 bitmap, because a Canvas can only
	 * draw on a mutable bitmap. With no path, the view gets no bitmap and draws nothing.
	 */
	private void initBitmap() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inDither = true;
		Bitmap originalBitmap = null;
		if (gs_imagePath != null && !"".equals(gs_imagePath)) {
			Bitmap decodedBitmap = BitmapFactory.decodeFile(gs_imagePath, opt);
			if (decodedBitmap != null) {
				originalBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
				handWrite.setOriginalBitmap(originalBitmap);
			} else {
				// An unreadable image leaves nothing to draw on or save: back without a result.
				finish();
			}
		}
		
	}
	
	
	/**
	 * Static and reached from HandWrite by class name; each run of onCreate replaces it.
	 */
	static Handler hh = null;
	public void handerl(){
		hh = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					String sdPath = Photo_PopupWindows.FILE_SDCARD.getAbsolutePath();
					String filePathTmp = sdPath+IMAGE_TEMP_PATH;
					File fileDir = new File(filePathTmp);
					if(!fileDir.exists()){
						fileDir.mkdirs();
					}
					String fileName = RandomStrg.getGUID()+".jpg";
					filePathTmp = filePathTmp + "/" + fileName;
					File newFile = new File(filePathTmp);
					// saveImage() returns the capture turned back to the photo's orientation when
					// it was rotated for display.
					boolean bl_ = Photo_PopupWindows.compressBmpToFile(handWrite.saveImage(),newFile);
					if(bl_){
						returnFilePath = filePathTmp;
					}
					// Clears the capture so that a later save starts from null.
					handWrite.setImge();
					Intent intent = new Intent();
					intent.putExtra("returnFilePath", returnFilePath);
					setResult(20,intent);
					finish();
				}
				super.handleMessage(msg);
			}
			
		};
	}
	
	
	private class clearListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			handWrite.clear();
		}
		
	}
	
	private class saveListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Message message = new Message();
			// handler1 is created in the view's onDraw, so this needs the view to have drawn once.
			// The message is only queued, so the check below runs before the capture and sees the
			// earlier saveImage, which is null after a completed save, and that hides the preview.
			message = Message.obtain(handWrite.handler1, 2);
			handWrite.handler1.sendMessage(message);
			if (handWrite.saveImage() != null) {
				Log.i("RG", "111111111111111111111");
			}else {
				saveImage.setVisibility(View.GONE);
			}
		}
		
	}

	
}
