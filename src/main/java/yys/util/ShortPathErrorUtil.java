/*
 * Records and looks up, per app version and path, the time an error report was written. The key
 * joins a fixed prefix, the version and the value MD5.hashCode returns for shortPath, and the
 * value stored is the current time formatted as yyyy-MM-dd HH:mm.
 */
package yys.util;

import android.content.SharedPreferences;

import soja.base.StringUtils;
import soja.security.MD5;

public class ShortPathErrorUtil {
	private static final String SHORTPATH_ERROR_KEY = "SHORTPATH_ERROR_KEY";

	public static String getReport(SharedPreferences spf, String version,
			String shortPath) {
		String md = new MD5().hashCode(shortPath);
		String v = spf.getString(SHORTPATH_ERROR_KEY + "_" + version + "_" + md,
				"");
		// A path with no report yields the empty default, passed through nullToString.
		return StringUtils.nullToString(v);
	}

	public static void writeReport(SharedPreferences spf, String version,
			String shortPath) {
		String md = new MD5().hashCode(shortPath);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(SHORTPATH_ERROR_KEY + "_" + version + "_" + md, DateUtils.formatDate("yyyy-MM-dd HH:mm"));
		editor.commit();
	}
}
