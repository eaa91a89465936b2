/*
 * Starts YysMapActivity with a longitude and latitude in its Intent, as the detail page does.
 * Checks that the map reports loading, and that both its centre and its first marker sit at that
 * point.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;

/** One point on a map, opened as a damage's detail page (TabContentStateInfo.gotoMap2D) opens it. */
public class YysMapActivityTest extends AppTestCase {
	@Test
	public void showsThePointItIsGiven() throws Exception {
		YysMapActivity act = start(YysMapActivity.class, new Intent().putExtra("lon", 121.4737).putExtra("lat", 31.2304));
		assertEquals("地图加载完成", toastAfter(0));
		GeoPoint centre = ((MapView) act.findViewById(R.id.bmapsView)).getMapCenter();
		GeoPoint marker = act.mOverlay.getItem(0).getPoint();
		// GeoPoint holds degrees times one million, so 31.2304 becomes 31230400 and 121.4737
		// becomes 121473700.
		assertEquals(31230400, centre.getLatitudeE6());
		assertEquals(121473700, centre.getLongitudeE6());
		assertEquals(31230400, marker.getLatitudeE6());
		assertEquals(121473700, marker.getLongitudeE6());
	}
}
