// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		mapView.setZoom(zoom);
	}

	/** Whether taps on the map reach the overlays and listeners. */
	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	/** Moves the centre; the MapView's listener then gets onMapAnimationFinish. */
	public void animateTo(GeoPoint pt) {
		mapView.moveTo(pt, true);
	}

	/** Moves the centre; the MapView's listener then gets onMapMoveFinish. */
	public void setCenter(GeoPoint pt) {
		mapView.moveTo(pt, false);
	}
}
