/*
 * Runs the well-lid form Input_DamageMC twice on CaptureTestCase's helpers: once from the home map
 * and once as a re-report of an invalid damage. The report button is pressed again and again; each
 * press returns the toast naming the next empty field and opens that field's list dialog or
 * screen. The test fills the field there, and the last press sends. Afterwards the stored report
 * or the damage in server.store() is checked. Photo coordinates and X are compared with the GPS
 * fix that CaptureTestCase's @Before sets.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import com.talvevan.OnTouchTime;

import dlppserver.Store;

import yys.dlpp.R;
import yys.dlpp.main.GatherMainMap;
import yys.dlpp.main.MainActivity;
import yys.dlpp.main.ProApplication;

public class Input_DamageMCTest extends CaptureTestCase {
	/** home map → 井盖采集: each empty field is asked for in turn, then Damage_CJ; the choices are kept for next time */
	@Test
	public void wellLidFromHomeMap() throws Exception {
		login("13900000000", "310101", true);
		// With "台帐新增" taken out of the rights, the add-road-account button is hidden, as asserted
		// once the form opens.
		ProApplication.setRights(ProApplication.getRights().replace("台帐新增", ""));
		MainActivity main = start(MainActivity.class, null);
		GatherMainMap home = (GatherMainMap) main.getLocalActivityManager().getActivity("Module_Home");
		// The home map toasts its address, which includes the fix's latitude. That text is kept
		// and later expected as DamageLocation.
		waitFor("the address of the home map", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("31.2304"));
		String address = ShadowToast.getTextOfLatestToast();
		home.findViewById(R.id.img_Menu_ZDSG).performClick();
		Input_DamageMC mc = opened(home, Input_DamageMC.class);
		assertEquals(View.GONE, mc.findViewById(R.id.img_AddRoadAccount).getVisibility());

		assertEquals("道路名称不能为空！", toastOf(mc, R.id.btn_bridgeinfo_title_state));
		Search_Road roads = opened(mc, Search_Road.class);
		// The road list starts with two roads. Typing "人民" filters it, and item 0 gives "人民大道".
		assertEquals(2, ((ListView) roads.findViewById(R.id.list_road)).getCount());
		((EditText) roads.findViewById(R.id.edt_search_road)).setText("人民");
		shadowOf((ListView) roads.findViewById(R.id.list_road)).performItemClick(0);
		back(mc, roads);
		assertEquals("人民大道", text(mc, R.id.txt_RoadName));
		assertEquals("方向不能为空！", toastOf(mc, R.id.btn_bridgeinfo_title_state));
		// Each missing-field toast comes with a list dialog. Item 1 is direction "西侧" (sent as
		// 200502) and item 2 is owner "电信公司" (sent as 100703), both asserted below.
		choose(1);
		assertEquals("道路属性不能为空！", toastOf(mc, R.id.btn_bridgeinfo_title_state));
		choose(0);
		assertEquals("权属单位不能为空！", toastOf(mc, R.id.btn_bridgeinfo_title_state));
		choose(2);
		assertEquals("状况不能为空！", toastOf(mc, R.id.btn_bridgeinfo_title_state));
		StatesBoxActivity states = opened(mc, StatesBoxActivity.class);
		((CheckBox) states.findViewById(R.id.cb_ZK1)).setChecked(true);
		((CheckBox) states.findViewById(R.id.cb_ZK2)).setChecked(true);
		((EditText) states.findViewById(R.id.txt_ZK2NUM)).setText("5");
		// Ticking ZK1 and ZK2 with 5 gives the tag "01~02". It also gives JGZK "[ZK1 text]~[ZK2
		// text5.0(mm)]": the number becomes a double followed by its unit.
		states.findViewById(R.id.btn_ok).performClick();
		back(mc, states);
		// Damage type is picked in two lists: the category list holds only "井盖病害", and item 1 of
		// the second list gives "井盖破损", sent as B050102.
		mc.findViewById(R.id.txt_DamageType).performClick();
		assertArrayEquals(new CharSequence[] { "井盖病害" }, choose(0));
		choose(1);
		assertEquals("井盖破损", text(mc, R.id.txt_DamageType));
		mc.findViewById(R.id.txt_XFRQ).performClick();
		OnTouchTime time = opened(mc, OnTouchTime.class);
		// The picker's button writes the date into txt_XFRQ, which is sent as JGXFRQ.
		time.findViewById(com.talvevan.R.id.pick_bt).performClick();
		back(mc, time);
		// Photos are asked for after every other field, near view first and then far view.
		assertEquals("请添加近景采集照片！", toastOf(mc, R.id.btn_bridgeinfo_title_state));
		takePhoto(mc, Color.RED);
		assertEquals("请添加远景采集照片！", toastOf(mc, R.id.btn_bridgeinfo_title_state));
		takePhoto(mc, Color.BLUE);
		// img_damage_yj2 opens the popup again for a third photo.
		mc.findViewById(R.id.img_damage_yj2).performClick();
		takePhoto(mc, Color.GREEN);
		send(mc);

		JSONObject d = lastReport();
		assertEquals("Damage_CJ", d.getString("Action"));
		assertEquals("40", d.getString("FacType"));
		assertEquals("{R0000000-0000-4000-8000-000000000001}", d.getString("RoadID"));
		assertEquals("200502", d.getString("RoadDirection"));
		assertEquals("100703", d.getString("JGQSDW"));
		assertEquals(address, d.getString("DamageLocation"));
		assertEquals("01~02", mc.findViewById(R.id.txt_DamageStatus).getTag());
		assertEquals("[" + text(states, R.id.cb_ZK1) + "]~[" + text(states, R.id.cb_ZK2) + "5.0(mm)]", d.getString("JGZK"));
		assertEquals("B050102", d.getString("DamageType"));
		assertEquals(text(mc, R.id.txt_XFRQ), d.getString("JGXFRQ"));
		// Every photo carries the GPS fix as its longitude and latitude.
		for (String pic : new String[] { "PIC1", "PIC2", "PIC3" }) {
			assertEquals(LON, Double.parseDouble(d.getString(pic + "_GPSLon")), 1e-6);
			assertEquals(LAT, Double.parseDouble(d.getString(pic + "_BDLat")), 1e-6);
		}
		assertEquals(LON, Double.parseDouble(d.getString("X")), 1e-6);

		// A fresh form started with the same intent shows the road, direction and owner cached
		// from this run.
		Input_DamageMC again = start(Input_DamageMC.class, mc.getIntent());
		assertEquals("人民大道", text(again, R.id.txt_RoadName));
		assertEquals("西侧", text(again, R.id.txt_RoadDirection));
		assertEquals("电信公司", text(again, R.id.txt_OfficeName));
	}

	/** 无效信息 → 重新上报 (last choices cached): a road added to the ledger, the point picked on the map, Damage_CXCJ */
	@Test
	public void reReportWithNewRoadAndMapPoint() throws Exception {
		login("13900000000", "310101", true);
		// With g_DamType "4", the invalid damage's detail button opens Input_DamageMC.
		ProApplication.g_DamType = "4";
		String id = "{D0000000-0000-4000-8000-000000000002}";
		// Marks the damage invalid so the detail offers a re-report.
		server.store().damage(id).put("STATE", "2");
		// Cached choices stand in for direction, road type, owner and status. The status is never
		// filled in here, so JGZK "[破损]" comes from this cache.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Cache_MC_RoadDirectionID", "200501").putString("Cache_MC_RoadTypeID", "200401")
				.putString("Cache_MC_QSDWID", "100701").putString("Cache_MC_ZKID", "04")
				.putString("Cache_MC_ZK", "[破损]").commit();
		PPStateDeteiledInfo detail = start(PPStateDeteiledInfo.class, new Intent(RuntimeEnvironment.getApplication(),
				PPStateDeteiledInfo.class).putExtra("DamageID", id).putExtra("DamageState", "2").putExtra("DamNum", "3"));
		detail.findViewById(R.id.btn_bridgeinfo_title_state).performClick();
		Input_DamageMC mc = opened(detail, Input_DamageMC.class);

		mc.findViewById(R.id.img_AddRoadAccount).performClick();
		Input_RoadAccount ledger = opened(mc, Input_RoadAccount.class);
		// The ledger form checks the road name first, and checks the owner only after the five
		// text fields are filled.
		assertEquals("道路名称不能为空！", toastOf(ledger, R.id.btn_bridgeinfo_title_state));
		String[] fields = { "汉口路", "R009", "0", "0.8", "黄浦区" };
		int[] ids = { R.id.txt_RoadName, R.id.txt_RoadCode, R.id.txt_RoadStart, R.id.txt_RoadEnd, R.id.txt_RoadRegion };
		for (int i = 0; i < ids.length; i++) {
			((EditText) ledger.findViewById(ids[i])).setText(fields[i]);
		}
		assertEquals("道路权属不能为空！", toastOf(ledger, R.id.btn_bridgeinfo_title_state));
		choose(1);
		// The ledger road is sent and then handed back, and the form takes over its name.
		send(ledger);
		back(mc, ledger);
		assertEquals("汉口路", text(mc, R.id.txt_RoadName));

		((CheckBox) mc.findViewById(R.id.cb_BaiDu)).setChecked(true);
		// With cb_BaiDu ticked, the near-photo button first opens MapCustom to pick the point.
		// After the map's result, the form opens the photo popup that takePhoto expects.
		mc.findViewById(R.id.img_damage_jj).performClick();
		MapCustom map = opened(mc, MapCustom.class);
		MapView view = map.findViewById(R.id.mapView);
		// The map starts at the fix; LAT * 1e6 in whole microdegrees is 31230400.
		waitFor("the map at the GPS fix", () -> view.getMapCenter().getLatitudeE6() == (int) (LAT * 1e6));
		// Microdegrees 31233000 and 121476000 are 31.233 and 121.476, the Y and X asserted below.
		view.getController().setCenter(new GeoPoint(31233000, 121476000));
		waitFor("the address of the point", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("31.233"));
		// layout_mapChange takes the point shown and closes the map.
		map.findViewById(R.id.layout_mapChange).performClick();
		back(mc, map);
		takePhoto(mc, Color.RED);
		mc.findViewById(R.id.img_damage_yj1).performClick();
		takePhoto(mc, Color.BLUE);
		send(mc);
		// The form's result closes the detail that opened it.
		back(detail, mc);
		assertTrue(detail.isFinishing());

		JSONObject d = server.store().damage(id);
		assertEquals("Damage_CXCJ", d.getString("Action"));
		// A re-report sets STATE back to "0" and keeps DamNum "3" from the detail's intent.
		assertEquals("0", d.getString("STATE"));
		assertEquals("3", d.getString("DamNum"));
		assertEquals("汉口路", d.getString("RoadName"));
		// RoadID is the id the server gave the new ledger road.
		assertEquals(Store.find(server.store().places, "RoadName", "汉口路").getString("ID"), d.getString("RoadID"));
		assertEquals("121.476", d.getString("X"));
		assertEquals("31.233", d.getString("Y"));
		assertEquals("[破损]", d.getString("JGZK"));
	}

	/**
	 * Reads a view's text as a String for comparison.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
