/*
 * Subclass of PoiOverlay built from an activity and a map view; it adds no behaviour of its own.
 */
package yys.dlpp.main;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKSearch;

/**
 * 地图上的兴趣点图层（附近地标查询的结果）
 */
public class MyPoiOverlay extends PoiOverlay {

	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search) {
		super(activity, mapView);
	}
}
