// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download record of one offline city.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int serversize;
	/** 1 downloading, 3 paused, 4 finished. */
	public int status;
	public int ratio;
	public boolean update;
	public GeoPoint geoPt;
}
