package louis.fangwangyi.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class CommonUtil {
	public static boolean isWifiConnected(Context context){
		// True whenever Wi-Fi is switched on, even with no network joined.
		WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
}
