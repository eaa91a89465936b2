/*
 * Maps a duration in milliseconds onto the two Toast lengths: above 2000 is long, 2000 or less is
 * short.
 */
package yys.dlpp.main;

import android.content.Context;
import android.widget.Toast;

/** 提示信息, 按给定的毫秒数选短/长显示 */
public class CustomToast {
	public void showToast(Context ctx, String msg, int duration) {
		Toast.makeText(ctx, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
