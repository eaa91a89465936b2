// Stand-in for the Baidu map SDK's search service, answering through MKSearchListener on the main thread.
// - reverseGeocode asks the device's Geocoder on a worker thread and posts the answer (error 0, type
//   MK_REVERSEGEOCODE) through a main-thread Handler; with no geocoder or no address it answers with the
//   coordinates as text.
// - poiSearchNearBy answers, posted through the same Handler, from the stand-in's own small table of points of
//   interest around the stand-in server's seed places (POIS): those whose name contains the key and that lie within
//   the radius (DistanceUtil), nearest first; with none it answers a null result and error 100.
package com.baidu.mapapi.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final int POI_LIST = 0;
	private static final int RESULT_NOT_FOUND = 100;
	/** name, latitude E6, longitude E6: one or two points per landmark keyword near People's Square, Shanghai */
	private static final Object[][] POIS = {
			{ "人民广场公交站", 31232000, 121475000 }, { "南京东路公交站", 31238600, 121484800 },
			{ "格致学校", 31235000, 121479000 }, { "大同学校", 31219500, 121468000 },
			{ "仁济医院", 31230000, 121478000 }, { "瑞金医院", 31212000, 121467000 },
			{ "工商银行", 31236000, 121473000 }, { "建设银行", 31241500, 121490500 },
			{ "福州小区", 31231000, 121480000 } };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager.getContext();
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint pt) {
		new Thread(() -> {
			final MKAddrInfo info = new MKAddrInfo();
			info.type = MKAddrInfo.MK_REVERSEGEOCODE;
			info.strAddr = address(pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6);
			handler.post(() -> listener.onGetAddrResult(info, 0));
		}).start();
		return 0;
	}

	private String address(double lat, double lon) {
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(lat, lon, 1);
				if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
					return found.get(0).getAddressLine(0);
				}
			} catch (IOException | IllegalArgumentException e) {
				// no geocoding service reachable: fall back to the coordinates
			}
		}
		return String.format(Locale.US, "纬度%.6f，经度%.6f", lat, lon);
	}

	public int poiSearchNearBy(String key, final GeoPoint center, int radius) {
		final ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (Object[] row : POIS) {
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = (String) row[0];
			poi.pt = new GeoPoint((Integer) row[1], (Integer) row[2]);
			if (poi.name.contains(key) && DistanceUtil.getDistance(center, poi.pt) <= radius) {
				found.add(poi);
			}
		}
		Collections.sort(found, (a, b) -> Double.compare(DistanceUtil.getDistance(center, a.pt),
				DistanceUtil.getDistance(center, b.pt)));
		handler.post(() -> {
			if (found.isEmpty()) {
				listener.onGetPoiResult(null, POI_LIST, RESULT_NOT_FOUND);
			} else {
				listener.onGetPoiResult(new MKPoiResult(found), POI_LIST, 0);
			}
		});
		return 0;
	}
}
