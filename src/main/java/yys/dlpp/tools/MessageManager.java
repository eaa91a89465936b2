/*
 * Shows a message as a short Android toast in the given context.
 */
package yys.dlpp.tools;

import android.content.Context;
import android.widget.Toast;

/** 提示信息 */
public class MessageManager {
	public static void showMsg(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
