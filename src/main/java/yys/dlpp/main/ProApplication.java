/*
 * Application class holding process-wide state in static fields that screens read and write
 * directly: login user, office, rights, inspector flag, the shared map manager, and location and
 * capture settings. onCreate stores the instance and gives SyncHttp its server address, so
 * requests made afterwards use it. Helpers check login and rights, encode IDs, and prefix media
 * paths with the picture server. Another helper prepares the push service settings and its start
 * intent.
 */
package yys.dlpp.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import haiqi.util.Params;

import org.ddpush.client.demo.udp.service.OnlineService;

import yys.dlpp.R;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;
import yys.util.UrlUtil;

/**
 * 应用程序：保存登录用户信息、权限、地图管理器等全局数据
 */
public class ProApplication extends Application {
	/**
	 * Set in onCreate; null until the application object has been created.
	 */
	private static ProApplication mInstance = null;
	public static BMapManager mBMapManager = null;

	private static String g_UserID = "";
	private static String g_OfficeID = "";
	private static String g_Rights = "";
	private static boolean g_Inspector = false;
	private static String g_CityAreaType = "";
	private static Intent g_DdpushIntent = null;

	/** 采集类型："1"道路 "2"桥梁 "3"隧道 "4"井盖 */
	public static String g_DamType = "1";
	/** 最后定位的地址（含地标描述） */
	public static String g_lastPos = "";
	/** 地标描述依次搜索的兴趣点关键字 */
	public static String[] g_arr_roundDiBiao = { "公交站", "学校", "医院", "银行", "小区" };
	/** 兴趣点搜索半径（米） */
	public static int g_distance = 500;
	/** 附近病害搜索范围的选择项 */
	public static int g_Dis = 0;
	public static boolean g_lb_GPSState = false;
	public static ProgressBar g_LoaddingImg = null;
	/** 地图是否强制移动到定位点 */
	public boolean g_forceMove = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		SyncHttp.setServerAddress(getString(R.string.server_address));
	}

	public static ProApplication getInstance() {
		return mInstance;
	}

	public String getVersionName() {
		try {
			// Any lookup failure yields an empty name, and 0 for the code below.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getUserID() {
		return g_UserID;
	}

	public static void setUserID(String userID) {
		g_UserID = userID;
	}

	public static String getOfficeID() {
		return g_OfficeID;
	}

	public static void setOfficeID(String officeID) {
		g_OfficeID = officeID;
	}

	public static String getRights() {
		return g_Rights;
	}

	public static void setRights(String rights) {
		g_Rights = rights;
	}

	public static boolean getInspector() {
		return g_Inspector;
	}

	public static void setInspector(boolean inspector) {
		g_Inspector = inspector;
	}

	public static String getCityAreaType() {
		return g_CityAreaType;
	}

	public static void setCityAreaType(String cityAreaType) {
		g_CityAreaType = cityAreaType;
	}

	public static int getG_Dis() {
		return g_Dis;
	}

	/** 是否已登录 */
	public static boolean CheckUserLoginState(Context context) {
		// An empty or null user ID counts as logged out.
		return g_UserID != null && !g_UserID.equals("");
	}

	/** 权限信息中 <group>...</group> 内是否含有 item */
	public static boolean CheckUserPermissions(String item, String group) {
		if (g_Rights == null) {
			return false;
		}
		int li_start = g_Rights.indexOf("<" + group + ">");
		int li_end = g_Rights.indexOf("</" + group + ">");
		// Missing tags, or a closing tag found before the opening one, deny.
		if (li_start < 0 || li_end < li_start) {
			return false;
		}
		// Skips the opening tag (group length plus 2 for < and >) and tests for a substring. With
		// rights "<dam>add,edit</dam>" and group dam the span is "add,edit", so item edit is true,
		// and so is item ad.
		return g_Rights.substring(li_start + group.length() + 2, li_end).indexOf(item) > -1;
	}

	/** 病害等ID（带{}的GUID）编码后放入URL参数 */
	public static String getID(String id) {
		// Uri.encode escapes the braces and other reserved characters so the ID survives as one
		// query value.
		return Uri.encode(id);
	}

	public static boolean isDouble(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 多媒体的相对路径加上图片服务器地址 */
	public static String[] addMultimediaUrl(String[] urls) {
		// The output keeps the input's length and order.
		String[] ls_urls = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			String ls_url = urls[i];
			// Paths without a scheme get the picture address, with one leading slash dropped:
			// "/img/a.jpg" becomes PICTURE_ADDRESS + "img/a.jpg". A URL that cannot be resolved
			// becomes an empty string.
			if (ls_url.indexOf("://") < 0) {
				ls_url = UrlUtil.PICTURE_ADDRESS + (ls_url.startsWith("/") ? ls_url.substring(1) : ls_url);
			}
			try {
				ls_urls[i] = SyncHttp.getServerUrl(ls_url);
			} catch (Exception e) {
				ls_urls[i] = "";
			}
		}
		return ls_urls;
	}

	/** 保存推送服务的连接信息，并生成启动推送服务的Intent */
	public static void setDdpushServerIntent(Context context) {
		String ls_host = "";
		try {
			// If the server URL can't be resolved, the host stays empty and is still saved.
			ls_host = Uri.parse(SyncHttp.getServerUrl(UrlUtil.PROJECT_ADDRESS)).getHost();
		} catch (Exception e) {
			Log.e("yys.dlpp", "setDdpushServerIntent: " + e.toString());
		}
		SharedPreferences account = context.getSharedPreferences(Params.DEFAULT_PRE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = account.edit();
		editor.putString(Params.SERVER_IP, ls_host);
		editor.putString(Params.SERVER_PORT, "96");
		editor.putString(Params.PUSH_PORT, "97");
		editor.putString(Params.USER_NAME, getUserID());
		editor.putString(Params.SENT_PKGS, "0");
		editor.putString(Params.RECEIVE_PKGS, "0");
		editor.commit();
		// getDdpushServerIntent returns null until this has run once.
		g_DdpushIntent = new Intent(context, OnlineService.class);
		g_DdpushIntent.putExtra("CMD", "RESET");
	}

	public static Intent getDdpushServerIntent() {
		return g_DdpushIntent;
	}

	/** 地图管理器的网络和授权状态 */
	public static class MyGeneralListener implements MKGeneralListener {
		public void onGetNetworkState(int iError) {
			// Zero means no error; any other code is logged and shown, with the application
			// instance as the context.
			if (iError != 0) {
				Log.e("yys.dlpp", "地图网络错误：" + iError);
				MessageManager.showMsg(mInstance, "网络出错，地图无法加载！");
			}
		}

		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				Log.e("yys.dlpp", "地图授权错误：" + iError);
				MessageManager.showMsg(mInstance, "地图授权失败！");
			}
		}
	}
}
