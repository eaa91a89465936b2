/*
 * Compares the requested page with its copy under a shared public directory and returns a warning
 * string, or an empty string when no difference is found. The directory comes from the
 * soja.common.publicPath property, with a fixed fallback. First, the version carried in the name
 * of a soja_-prefixed entry there is compared with SojaVersion.getVersion(); then the modification
 * times of the two files are compared.
 */
package soja.http;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import soja.base.SojaProperties;
import soja.base.SojaVersion;
import soja.base.StringUtils;

/**
 * WEB应用程序版本有效性验证类 该类用于验证公共文件版本及本地文件版本的有效性。该类通过比较文件修改的时间戳与系统下public目录中的文件修改的时间戳，
 * 以确定本地文件的版本是否与系统中的文件版本一致。
 * 
 * 在使用前，必须使公用文件路径的临时变量为有效。
 */
public class TimeStamp {
	/**
	 * 比较本地文件与公共文件的版本，返回版本提示信息
	 * 
	 * @param application
	 *            ServletContext对象
	 * @param request
	 *            HTTP请求
	 * @return 版本提示信息，版本一致时为空串
	 */
	public static String putTimeStamp(ServletContext application, HttpServletRequest request) {
		File file;
		long ll_FileTime;
		String ls_FileRealName;
		String ls_ParamName;
		String ls_PublicPath;
		String ls_PublicSojaVersion;
		String ls_FileName;
		long ll_PublicFileTime;
		File[] sojaList;

		ls_ParamName = "soja.common.publicPath";
		ls_PublicPath = SojaProperties.getProperty(ls_ParamName);

		if (StringUtils.isEmpty(ls_PublicPath)) {
			ls_PublicPath = "e:\\projects\\public";
		}

		// single file
		ls_FileName = request.getServletPath();

		ls_FileRealName = application.getRealPath(ls_FileName);

		file = new File(ls_PublicPath);
		sojaList = file.listFiles();
		ls_PublicSojaVersion = null;
		// listFiles returns null when the path is not a readable directory, which skips the
		// version check.
		if (sojaList != null) {
			for (int i = 0; i < sojaList.length; i++) {
				if (StringUtils.startsWith(sojaList[i].getName(), "soja_")) {
					ls_PublicSojaVersion = StringUtils.replace(sojaList[i].getName(), "_", " ");
					break;
				}
			}
		}

		if (ls_PublicSojaVersion != null && StringUtils.compareTo(SojaVersion.getVersion(), ls_PublicSojaVersion) < 0) {
			return "Soja版本过期!";
		}

		file = new File(ls_FileRealName);
		ll_FileTime = file.lastModified();

		file = new File(ls_PublicPath + ls_FileName);
		ll_PublicFileTime = file.lastModified();

		// lastModified gives 0 for a missing file. A missing public copy therefore yields the
		// empty string, while a missing local file that has a public copy reports the local page
		// as outdated.
		if (ll_PublicFileTime > ll_FileTime) {
			return "本程序(" + ls_FileName + ")版本过期!";
		} else if (ll_PublicFileTime < ll_FileTime && ll_PublicFileTime > 0) {
			return "公共程序(" + ls_FileName + ")版本过旧!";
		}

		return "";
	}

}
