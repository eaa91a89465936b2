/*
 * Obtains a photo file and hands its path back to the caller. Each button starts another activity
 * with its own request code: 1 for the camera, 2 for the gallery, 3 for drawing. onActivityResult
 * turns each result into a file path and passes it to returnPicture. returnPicture can downsample
 * and recompress the file in place, then finishes with the path. An exception during that handling
 * is logged and shown as a load failure, and the screen stays open.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import soja.base.RandomStrg;

import yys.dlpp.R;
import yys.dlpp.pic.HandWritingActivity;
import yys.dlpp.tools.MessageManager;

/**
 * 照片来源选择：拍照、从相册选择、在当前照片（extra imagePath）上标注，或取消。
 * 得到的照片文件路径以 extra "pic" 返回；extra compression 为 false 时不压缩照片。
 */
public class Photo_PopupWindows extends Activity {
	/**
	 * Evaluated once when the class loads; every new photo file goes under this directory.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	private static final String IMAGE_PATH = "/picName/images";
	/** 压缩时照片长边的最大像素数 */
	private static final int MAX_SIDE = 1280;

	private String g_imagePath;
	private boolean g_compression;
	/** 相机写入的照片文件 */
	private String g_photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_popupwindows);
		g_imagePath = getIntent().getStringExtra("imagePath");
		g_compression = getIntent().getBooleanExtra("compression", true);

		// 拍照
		findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is chosen before launch and kept in a field because, with EXTRA_OUTPUT,
				// the camera writes to this file and case 1 reads the path back from here.
				g_photoPath = newImagePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(g_photoPath)));
				startActivityForResult(intent, 1);
			}
		});
		// 从相册选择
		findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
			}
		});
		// 在照片上标注
		findViewById(R.id.btn_draw_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drawing needs an existing photo, given by the imagePath extra.
				if (g_imagePath == null || g_imagePath.equals("")) {
					MessageManager.showMsg(Photo_PopupWindows.this, "请先拍照");
					return;
				}
				Intent intent = new Intent(Photo_PopupWindows.this, HandWritingActivity.class);
				intent.putExtra("imagePath", g_imagePath);
				startActivityForResult(intent, 3);
			}
		});
		// 取消
		findViewById(R.id.btn_cancel_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 1: // 拍照
				if (resultCode == RESULT_OK) {
					returnPicture(g_photoPath, g_compression);
				}
				break;
			case 2: // 相册：复制为本应用的照片文件
				// A pick is recognised by a returned content URI; a cancelled pick gives no data
				// and is ignored.
				if (data != null && data.getData() != null) {
					String ls_path = newImagePath();
					// Set only after the copy finishes, so a failed copy deletes the partial file
					// before the exception reaches the outer catch.
					boolean lb_copied = false;
					InputStream is = getContentResolver().openInputStream(data.getData());
					try {
						OutputStream os = new FileOutputStream(ls_path);
						try {
							byte[] buffer = new byte[8192];
							int count;
							while ((count = is.read(buffer)) >= 0) {
								os.write(buffer, 0, count);
							}
						} finally {
							os.close();
						}
						lb_copied = true;
					} finally {
						if (!lb_copied) {
							new File(ls_path).delete();
						}
						is.close();
					}
					returnPicture(ls_path, g_compression);
				}
				break;
			case 3: // 标注后的照片已是压缩过的 JPEG
				// Only result code 20 with a non-empty returnFilePath is used; any other drawing
				// result is ignored.
				if (resultCode == 20 && data != null) {
					String ls_path = data.getStringExtra("returnFilePath");
					if (ls_path != null && !ls_path.equals("")) {
						returnPicture(ls_path, false);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("dlpp", "ERROR in Photo_PopupWindows:" + e.toString());
			MessageManager.showMsg(this, "加载照片失败!");
		}
	}

	/** 新照片文件路径：<外部存储>/picName/images/<GUID>.jpg */
	private String newImagePath() {
		File dir = new File(FILE_SDCARD.getAbsolutePath() + IMAGE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/" + RandomStrg.getGUID() + ".jpg";
	}

	/** 需要时把照片缩小并压缩后写回原文件，然后以 "pic" 返回路径 */
	private void returnPicture(String _path, boolean _compression) {
		if (_compression) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(_path, options);
			int sample = 1;
			// Doubles the sample size until the long side fits: for a 4000x3000 photo the long
			// side becomes 4000, then 2000, then 1000 ≤ 1280, so sample is 4. A file that can't be
			// decoded reports -1 bounds and keeps sample 1.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// The output overwrites the source file. If decoding fails, the null bitmap makes
			// compressBmpToFile return false and the file stays as it was.
			compressBmpToFile(BitmapFactory.decodeFile(_path, options), new File(_path));
		}
		Intent intent = new Intent();
		intent.putExtra("pic", _path);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 将位图以 JPEG 写入文件：质量从 80 起每次降 10，直到不超过 200KB（最低 20）
	 */
	public static boolean compressBmpToFile(Bitmap bmp, File file) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 80;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Size is compared in whole KB, so up to 205823 bytes passes. If quality 80 gives 350
			// KB and 70 gives 180 KB, the loop stops at 70. Quality never drops below 20, whatever
			// the size.
			while (baos.size() / 1024 > 200 && quality > 20) {
				baos.reset();
				quality -= 10;
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baos.toByteArray());
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("dlpp", "ERROR in compressBmpToFile:" + e.toString());
			return false;
		}
	}
}
