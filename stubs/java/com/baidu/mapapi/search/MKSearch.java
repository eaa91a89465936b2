// Stand-in for the Baidu map SDK's search service, answering through MKSearchListener on the main thread.
// - reverseGeocode asks the device's Geocoder on a worker thread and posts the answer (error 0, type
//   MK_REVERSEGEOCODE) through a main-thread Handler; with no geocoder or no address it answers with the
//   coordinates as text.
// - poiSearchNearBy answers, posted through the same Handler, from the points of interest known to the stand-in
//   (addPoi): those whose name contains the key and that lie within the radius (DistanceUtil), nearest first;
//   with none it answers a null result and error 100.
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
	private static final List<MKPoiInfo> POIS = new ArrayList<MKPoiInfo>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;

	/** Makes a point of interest known to every search of this process. */
	public static void addPoi(String name, GeoPoint pt) {
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = name;
		poi.pt = pt;
		synchronized (POIS) {
			POIS.add(poi);
		}
	}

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
		synchronized (POIS) {
			for (MKPoiInfo poi : POIS) {
				if (poi.name.contains(key) && DistanceUtil.getDistance(center, poi.pt) <= radius) {
					found.add(poi);
				}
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
