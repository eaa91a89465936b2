// Stand-in for the Baidu location SDK's LocationClient. Its fixes come from the device's LocationManager: on start()
// it takes the newest last known location of the enabled providers (GPS only if setOpenGps(true)) and asks them for
// updates; every scan span it hands the newest fix, as a BDLocation, to the registered listeners on the main thread
// (a Handler). requestLocation() hands on one fix at once. With no fix yet, or no location permission, nothing is
// handed on.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static final int SINGLE_FIX_BELOW = 1000;

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Location latest;
	private boolean started;
	private final LocationListener updates = this::take;
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= SINGLE_FIX_BELOW) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			for (String provider : locationManager.getProviders(true)) {
				if (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider)) {
					take(locationManager.getLastKnownLocation(provider));
					locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates,
							Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fixes
		}
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		locationManager.removeUpdates(updates);
	}

	/** 0 if a fix will be handed on, 1 if the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(this::deliver);
		return 0;
	}

	private void take(Location fix) {
		if (fix != null && (latest == null || fix.getTime() >= latest.getTime())) {
			latest = fix;
		}
	}

	private void deliver() {
		if (latest != null) {
			BDLocation location = new BDLocation(latest);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}
}
