/*
 * Holds the server endpoint strings the app uses for form submission, main requests, project and
 * picture resources, data and version loading, and the APK update download. All but the last two
 * share one host and path prefix. LOAD_DATA_URL and LOAD_VERSION_URL name the same endpoint, and
 * the RTYH pair point to a second host.
 */
package yys.util;

/**
 * 设置服务器url
 */
public class UrlUtil {
	public static final String Submit_Server = "http://203.0.113.10:8080//dlppserver/MainProcessForm";
	public static final String MAIN_SERVER = "http://203.0.113.10:8080//dlppserver/mainprocess";
	public static final String PROJECT_ADDRESS = "http://203.0.113.10:8080//dlppserver/";
	public static final String PICTURE_ADDRESS = "http://203.0.113.10:8080//dlppserver/";
	public static final String LOAD_DATA_URL = "http://203.0.113.10:8080//dlppserver/mainprocessAndroidServlet";

	public static final String LOAD_VERSION_URL = "http://203.0.113.10:8080//dlppserver/mainprocessAndroidServlet";
	public static final String LOAD_UPDATEAPK_URL = "http://203.0.113.10:8080//dlppserver/mainprocess/app/client.apk";
	
	public static final String RTYH_Submit_Server = "http://backup-server.example:81/svc3/MainProcessForm";
	public static final String RTYH_GET_Server = "http://backup-server.example:81/svc3/mainprocess";
}
