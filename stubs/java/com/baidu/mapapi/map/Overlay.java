// Stand-in for the Baidu map SDK's Overlay: the element type of MapView.getOverlays(). MapView draws each overlay
// and offers it taps through the two package methods below.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	void draw(Canvas canvas, MapView mapView, Paint paint) {
	}

	/** True if this overlay took the tap at pt. */
	boolean tap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
