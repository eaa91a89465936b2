/*
 * Shows a QR code for the update-download address. onCreate maps the address constant onto the
 * configured server through SyncHttp.getServerUrl and sizes the code to three quarters of the
 * screen width. createQrCode then turns the ZXing bit matrix into a bitmap for the image view.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import yys.dlpp.R;
import yys.dlpp.service.SyncHttp;
import yys.util.UrlUtil;

/**
 * 二维码分享：显示本应用下载地址的二维码，供他人扫描下载
 */
public class QrCode extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		ImageView img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
		// 二维码边长取屏幕宽度的四分之三
		int size = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		try {
			// If no server address is set, getServerUrl throws, the exception is only logged, and
			// no bitmap is put on the image view.
			img_qrcode.setImageBitmap(createQrCode(SyncHttp.getServerUrl(UrlUtil.LOAD_UPDATEAPK_URL), size));
		} catch (Exception e) {
			Log.e("dlpp", "ERROR in QrCode:" + e.toString());
		}
	}

	/** 将文字编码为黑白二维码位图 */
	private static Bitmap createQrCode(String _strContent, int _size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(_strContent, BarcodeFormat.QR_CODE, _size, _size);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so a module's index is y * width + x; set modules
				// become black and all others white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
