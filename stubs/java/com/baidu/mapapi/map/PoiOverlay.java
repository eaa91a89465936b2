// Stand-in for the Baidu map SDK's PoiOverlay: shows the points of interest of a search as items.
package com.baidu.mapapi.map;

import java.util.ArrayList;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	public PoiOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		items.clear();
		for (MKPoiInfo poi : pois) {
			items.add(new OverlayItem(poi.pt, poi.name, ""));
		}
		mapView.refresh();
	}
}
