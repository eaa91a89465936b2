package louis.fangwangyi.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class CommonUtil {
	public static boolean isWifiConnected(Context context){
		// True only when Wi-Fi is switched on and a network is joined.
		WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null
				&& wifiManager.getConnectionInfo().getNetworkId() != -1;
	}
}
