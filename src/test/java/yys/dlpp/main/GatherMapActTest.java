/*
 * Exercises GatherMapAct, which gathers a manhole at the map centre. With one road nearby it opens
 * Input_DamageMC at once. With several roads it first starts Search_Road and opens the form from
 * that screen's result. With none it only toasts. gatherAt opens the screen the way the manhole
 * state list does, after placing the device and logging in an inspector, and returns once LastPos
 * holds the centre's text.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dlppserver.Store;
import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.business.Input_DamageMC;
import yys.dlpp.business.Search_Road;

/** Gathering at the map centre, GatherMapAct opened as the manhole state list (PPStateInfo) opens it. */
public class GatherMapActTest extends AppTestCase {
	private GatherMapAct gatherAt(double lat, double lon) throws Exception {
		deviceAt(lat, lon);
		login("13900000000", "310101", true);
		// Both g_DamType "4" and the DamageType extra "1" are set before start, matching how the
		// state list opens this screen.
		ProApplication.g_DamType = "4";
		GatherMapAct act = start(GatherMapAct.class, new Intent().putExtra("DamageType", "1").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		waitFor("the address of the centre", () -> act.LastPos.length() > 0);
		return act;
	}

	@Test
	public void oneRoadNearbyOpensTheForm() throws Exception {
		// Removing the type-4 row named 人民大道 leaves a single road near 31.2340, 121.4790, so
		// gathering skips the choice list.
		server.store().places.removeIf(p -> "4".equals(p.optString("INFOTYPE")) && "人民大道".equals(p.optString("RoadName")));
		GatherMapAct act = gatherAt(31.2340, 121.4790);
		MapView map = act.findViewById(R.id.mapView);
		// This is the path shared with GatherMainMapTest; here the detail intent also carries Type
		// "tab4".
		Intent detail = GatherMainMapTest.detailOfMarker(act, map, new GeoPoint(31235200, 121480100), "查看上海市黄浦区南京东路信息");
		assertEquals("{D0000000-0000-4000-8000-000000000002}", detail.getStringExtra("DamageID"));
		assertEquals("tab4", detail.getStringExtra("Type"));
		// Clicking the map-change control must set its label to 航片.
		act.findViewById(R.id.layout_mapChange).performClick();
		assertEquals("航片", ((TextView) act.findViewById(R.id.txtmapchange)).getText().toString());

		act.findViewById(R.id.layout_gather).performClick();
		Intent form = nextStarted(act);
		assertEquals(Input_DamageMC.class.getName(), form.getComponent().getClassName());
		assertEquals("南京东路", form.getStringExtra("RoadName"));
		assertEquals("{R0000000-0000-4000-8000-000000000002}", form.getStringExtra("RoadID"));
		assertEquals("R002", form.getStringExtra("ORI_FacCode"));
		assertEquals(act.LastPos, form.getStringExtra("DamageLocation"));
		// The fix 121.4790 reaches the form as "121.479".
		assertEquals("121.479", form.getStringExtra("X"));
	}

	@Test
	public void severalRoadsNearbyAreChosenFromAList() throws Exception {
		// Adds a third type-4 road near the fix, with RSMeasure 0 and REMeasure 2.1, so that three
		// roads qualify.
		server.store().places.add(Store.row("INFOTYPE", "4", "LON", "121.4790", "LAT", "31.2330", "ID", "{R0000000-0000-4000-8000-000000000009}",
				"CODE", "R009", "NUM", "9", "RoadName", "河南中路", "RSMeasure", "0", "REMeasure", "2.1", "RSName", "延安东路", "REName", "北京东路"));
		ProApplication.setCityAreaType("S");
		GatherMapAct act = gatherAt(31.2340, 121.4790);
		act.findViewById(R.id.layout_gather).performClick();
		Intent choose = nextStarted(act);
		assertEquals(Search_Road.class.getName(), choose.getComponent().getClassName());
		// Each choice reads name(RSMeasure,REMeasure), so the added row shows as 河南中路(0,2.1).
		assertArrayEquals(new String[] { "河南中路(0,2.1)", "南京东路(0,1.6)", "人民大道(0,1.2)" }, choose.getStringArrayExtra("RoadName"));

		Search_Road roads = start(Search_Road.class, choose);
		ListView list = roads.findViewById(R.id.list_road);
		// Position 1 picks the second entry, 南京东路(0,1.6).
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Robolectric does not hand the result back by itself. Search_Road's result code and
		// intent are therefore passed to the gathering screen explicitly, and that screen then
		// starts the form.
		shadowOf(act).receiveResult(choose, shadowOf(roads).getResultCode(), shadowOf(roads).getResultIntent());
		Intent form = nextStarted(act);
		assertEquals(Input_DamageMC.class.getName(), form.getComponent().getClassName());
		assertEquals("南京东路(0,1.6)", form.getStringExtra("RoadName"));
		assertEquals("西藏中路", form.getStringExtra("RSMeasure"));
	}

	@Test
	public void noRoadNearbyIsSaid() throws Exception {
		// 39.9042, 116.4074 lies far from the roads the other tests find near 31.23, 121.47, so no
		// road qualifies.
		GatherMapAct act = gatherAt(39.9042, 116.4074);
		int toasts = ShadowToast.shownToastCount();
		act.findViewById(R.id.layout_gather).performClick();
		assertEquals("未获取到采集道路信息", toastAfter(toasts));
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}
}
