// Stand-in for the Baidu map SDK's offline map manager. Its catalogue is a small fixed set of cities; the download
// records live in memory for the life of the process. start/pause/remove change a record and report it through
// MKOfflineMapListener.onGetOfflineMapState(0, cityID), posted to the main thread; a started download advances 10% a
// second until finished (status 4); a finished city whose record has update set downloads anew. There are no
// offline packages on the device to import, so scan() finds none.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKOfflineMap {
	private static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int DOWNLOADING = 1;
	private static final int PAUSED = 3;
	private static final int FINISHED = 4;
	private static final int STEP_MS = 1000;

	private static final Map<Integer, MKOLSearchRecord> CITIES = new HashMap<Integer, MKOLSearchRecord>();
	private static final Map<Integer, GeoPoint> CENTRES = new HashMap<Integer, GeoPoint>();
	private static final ArrayList<MKOLSearchRecord> NATIONAL = new ArrayList<MKOLSearchRecord>(Arrays.asList(
			city(1, "北京市", 42860544, 39904200, 116407400),
			city(2, "上海市", 38273024, 31230400, 121473700),
			city(3, "天津市", 24117248, 39084200, 117200900),
			province(10, "广东省", city(11, "广州市", 31457280, 23129100, 113264400),
					city(12, "深圳市", 27262976, 22543100, 114057900)),
			province(20, "江苏省", city(21, "南京市", 26214400, 32060300, 118796900),
					city(22, "苏州市", 20971520, 31298900, 120585300))));
	private static final int[] HOT = { 1, 2, 11, 12 };
	private static final Map<Integer, MKOLUpdateElement> RECORDS = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			boolean downloading = false;
			for (MKOLUpdateElement e : new ArrayList<MKOLUpdateElement>(RECORDS.values())) {
				if (e.status == DOWNLOADING) {
					e.ratio = Math.min(100, e.ratio + 10);
					if (e.ratio == 100) {
						e.status = FINISHED;
					}
					downloading |= e.status == DOWNLOADING;
					report(e.cityID);
				}
			}
			if (downloading) {
				handler.postDelayed(this, STEP_MS);
			}
		}
	};

	private static MKOLSearchRecord city(int id, String name, int size, int latE6, int lonE6) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.size = size;
		r.cityType = 2;
		CITIES.put(id, r);
		CENTRES.put(id, new GeoPoint(latE6, lonE6));
		return r;
	}

	private static MKOLSearchRecord province(int id, String name, MKOLSearchRecord... cities) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.cityType = 1;
		r.childCities = new ArrayList<MKOLSearchRecord>(Arrays.asList(cities));
		for (MKOLSearchRecord c : cities) {
			r.size += c.size;
		}
		return r;
	}

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		// downloads left running by an earlier instance go on
		handler.postDelayed(step, STEP_MS);
		return true;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> hot = new ArrayList<MKOLSearchRecord>();
		for (int id : HOT) {
			hot.add(CITIES.get(id));
		}
		return hot;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(NATIONAL);
	}

	/** Null while nothing has been downloaded. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return RECORDS.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(RECORDS.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return RECORDS.get(cityID);
	}

	/** Starts or resumes the download of a city (not of a province); false if there is nothing to download. */
	public boolean start(int cityID) {
		MKOLSearchRecord city = CITIES.get(cityID);
		MKOLUpdateElement e = RECORDS.get(cityID);
		if (city == null || (e != null && e.status == FINISHED && !e.update)) {
			return false;
		}
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.cityName = city.cityName;
			e.serversize = city.size;
			e.geoPt = CENTRES.get(cityID);
			RECORDS.put(cityID, e);
		}
		if (e.status == FINISHED) {
			// an update: the newer package downloads from the start
			e.ratio = 0;
			e.update = false;
		}
		e.status = DOWNLOADING;
		report(cityID);
		handler.removeCallbacks(step);
		handler.postDelayed(step, STEP_MS);
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = RECORDS.get(cityID);
		if (e == null || e.status != DOWNLOADING) {
			return false;
		}
		e.status = PAUSED;
		report(cityID);
		return true;
	}

	public boolean remove(int cityID) {
		if (RECORDS.remove(cityID) == null) {
			return false;
		}
		report(cityID);
		return true;
	}

	public int scan() {
		return 0;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private void report(final int cityID) {
		handler.post(() -> {
			if (listener != null) {
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
			}
		});
	}
}
