/*
 * Builds asset-folder URLs for the local HTML page shown on network errors.
 */
package yys.dlpp.business;

/**
 * function:相关Web异常处理Html
 * */
public class WebViewErrInfo
{
	public final static String Web_SD_Path = "file:///android_asset/";

	public final static String WEBERR_NETWORK = Web_SD_Path + "networkerr.html";
}
