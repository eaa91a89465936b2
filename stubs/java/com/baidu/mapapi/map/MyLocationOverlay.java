// Stand-in for the Baidu map SDK's MyLocationOverlay: shows a LocationData (dot and accuracy circle); a tap on the
// dot calls dispatchTap().
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private static final float DOT_RADIUS = 8;
	private static final float TAP_RADIUS = 24;

	private final MapView mapView;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.refresh();
	}

	/** The stand-in has no compass, so none is enabled. */
	public boolean enableCompass() {
		return false;
	}

	protected boolean dispatchTap() {
		return false;
	}

	private GeoPoint position() {
		return new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Paint paint) {
		if (data == null) {
			return;
		}
		float[] p = mapView.toPixels(position());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x301e64ff);
		canvas.drawCircle(p[0], p[1], mapView.metresToPixels(data.accuracy, position()), paint);
		paint.setColor(0xff1e64ff);
		canvas.drawCircle(p[0], p[1], DOT_RADIUS, paint);
	}

	@Override
	boolean tap(GeoPoint pt, MapView mapView) {
		if (data == null) {
			return false;
		}
		float[] p = mapView.toPixels(position());
		float[] t = mapView.toPixels(pt);
		return Math.hypot(t[0] - p[0], t[1] - p[1]) <= TAP_RADIUS && dispatchTap();
	}
}
