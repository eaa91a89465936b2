// Stand-in for the Baidu map SDK's engine manager: it only keeps the context the map services use.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** The stand-in has no key to check and no service to reach, so the listener is never called. */
	public boolean init(MKGeneralListener listener) {
		return true;
	}

	/** Used by MKSearch for the device geocoder. */
	public Context getContext() {
		return context;
	}
}
