/*
 * Drives the nearby-damage map, a damage's check screen and the invalid-check form with
 * Robolectric against the server object of AppTestCase, then asserts on the intents each screen
 * starts and on what server.store() holds afterwards. Each test logs in through login(...) before
 * any step that needs a user, since the map's popup opens PPLogin when nobody is logged in. The
 * check tests start PPGRDeteiledInfo directly with nearbyDetail, which rebuilds the extras the
 * map's popup sends. Before clicking into a list dialog, they wait for it by title with
 * dialogTitled.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yys.dlpp.business.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.main.ProApplication;

/** The nearby damage map, a damage's check (valid, invalid) and "我也发现". */
public class DamageCheckTest extends AppTestCase {
	static final String INSPECTOR = "13900000000";
	static final String WELL_DAMAGE = "{D0000000-0000-4000-8000-000000000002}";

	@Test
	public void nearbyMarkersOpenTheDamageOrTheLogin() throws Exception {
		NearBy_Damage map = start(NearBy_Damage.class, new Intent());
		Spinner radius = map.findViewById(R.id.spinnerDis);
		// The property is set only around this one selection and cleared right after, so later
		// tests keep Robolectric's default spinner behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the listener gets the row's view
		radius.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Selecting row 2 leaves the row position 2 in ProApplication.g_Dis.
		assertEquals(2, ProApplication.g_Dis);

		MapView mapView = map.findViewById(R.id.mapView);
		// Keeps the last ItemizedOverlay among the map's overlays; if there is none, markers stays
		// null and the wait below fails.
		ItemizedOverlay<?> markers = null;
		for (Overlay o : mapView.getOverlays()) {
			markers = o instanceof ItemizedOverlay ? (ItemizedOverlay<?>) o : markers;
		}
		// Copied into a final local so the lambda can capture it.
		ItemizedOverlay<?> damages = markers;
		// item returns null until index 1 exists, so this waits until at least two markers are
		// loaded.
		waitFor("the damage markers", () -> item(damages, 1) != null);
		OverlayItem well = damages.getItem(1);
		mapView.tap(well.getPoint());
		// Tapping the marker shows its popup; clicking the popup text with nobody logged in starts
		// PPLogin instead of the detail.
		clickText(mapView, "查看上海市黄浦区南京东路信息", 0);
		Intent login = nextStarted(map);
		assertEquals(PPLogin.class.getName(), login.getComponent().getClassName());

		login(INSPECTOR, "310101", true);
		// After login the same popup click starts the detail, carrying the marker's id,
		// coordinates and address.
		clickText(mapView, "查看上海市黄浦区南京东路信息", 0);
		Intent detail = nextStarted(map);
		assertEquals(PPGRDeteiledInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(WELL_DAMAGE, detail.getStringExtra("DamageID"));
		// Coordinates travel as strings, so they are parsed and compared within 1e-6.
		assertEquals(121.4801, Double.parseDouble(detail.getStringExtra("DamageBDLon")), 1e-6);
		assertEquals(31.2352, Double.parseDouble(detail.getStringExtra("DamageBDLat")), 1e-6);
		assertEquals("上海市黄浦区南京东路", detail.getStringExtra("DamagePos"));
	}

	@Test
	public void inspectorChecksADamageValidThenInvalid() throws Exception {
		login(INSPECTOR, "310101", true);
		ProApplication.setCityAreaType("C");
		PPGRDeteiledInfo check = start(PPGRDeteiledInfo.class, nearbyDetail(WELL_DAMAGE));
		String url = shadowOf((WebView) check.findViewById(R.id.webview_PPDamageInfo)).getLastLoadedUrl();
		// read fetches the page the WebView loaded, which must name the damage's type.
		assertTrue(read(url).contains("井盖缺失"));

		// Valid path: the first item of each of the two list dialogs leads to Input_Damage_City,
		// opened for the checked damage's road and id.
		check.findViewById(R.id.btn_bridgeinfo_title_stateYX).performClick();
		shadowOf(dialogTitled("请选择病害类型")).clickOnItem(0);
		shadowOf(dialogTitled("请选择采集位置")).clickOnItem(0);
		Intent input = nextStarted(check);
		assertEquals(Input_Damage_City.class.getName(), input.getComponent().getClassName());
		assertEquals("南京东路", input.getStringExtra("RoadName"));
		assertEquals(WELL_DAMAGE, input.getStringExtra("HC_DamageID"));

		// Invalid path: a reason (item 1) and a confirmed submit make the server set STATE "2" and
		// store one check with that reason as HCType.
		check.findViewById(R.id.btn_bridgeinfo_title_stateWX).performClick();
		Intent invalidIntent = nextStarted(check);
		PPInvalidInfoInput invalid = start(PPInvalidInfoInput.class, invalidIntent);
		invalid.findViewById(R.id.txt_HSType).performClick();
		shadowOf(dialogTitled("请选择无效事项")).clickOnItem(1);
		invalid.findViewById(R.id.btn_Submit).performClick();
		dialogTitled("数据提示信息").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the check", invalid::isFinishing);
		JSONObject damage = server.store().damage(WELL_DAMAGE);
		assertEquals("2", damage.getString("STATE"));
		assertEquals("不是病害", server.store().checks.get(0).getString("HCType"));
		// Handing the form's result back makes the check screen answer with Refresh "true" for its
		// own caller.
		shadowOf(check).receiveResult(invalidIntent, Activity.RESULT_OK, shadowOf(invalid).getResultIntent());
		assertEquals("true", shadowOf(check).getResultIntent().getStringExtra("Refresh"));

		// The damage is now checked, so a second valid check only shows a toast and opens no
		// dialog.
		check = start(PPGRDeteiledInfo.class, nearbyDetail(WELL_DAMAGE));
		int toasts = ShadowToast.shownToastCount();
		check.findViewById(R.id.btn_bridgeinfo_title_stateYX).performClick();
		assertEquals("该病害已核实，无需从新核实", toastAfter(toasts));
	}

	@Test
	public void invalidCheckWithoutAReasonIsNotSent() throws Exception {
		login(INSPECTOR, "310101", true);
		// No reason is picked, yet submit still asks for confirmation.
		PPInvalidInfoInput invalid = start(PPInvalidInfoInput.class, new Intent().putExtra("DamageID", WELL_DAMAGE));
		int toasts = ShadowToast.shownToastCount();
		invalid.findViewById(R.id.btn_Submit).performClick();
		dialogTitled("数据提示信息").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// toasts + 1 reads the second new toast; the first one is the send failure checked on the
		// next line.
		assertEquals("数据更新失败，请确保网络正常！", toastAfter(toasts + 1));
		assertTrue(ShadowToast.showedToast("数据发送失败!"));
		// Nothing reached the store: STATE stays "0" and no check is kept.
		assertEquals("0", server.store().damage(WELL_DAMAGE).getString("STATE"));
		assertTrue(server.store().checks.isEmpty());
	}

	@Test
	public void citizenAlsoFoundADamage() throws Exception {
		login("13800000000", "", false);
		// The damage's collector is set to the inspector, so the citizen is not its collector.
		server.store().damage(WELL_DAMAGE).put("CJR", INSPECTOR);
		PPGRDeteiledInfo found = start(PPGRDeteiledInfo.class, nearbyDetail(WELL_DAMAGE));
		int toasts = ShadowToast.shownToastCount();
		found.findViewById(R.id.btn_bridgeinfo_title_state).performClick();
		waitFor("the answer", found::isFinishing);
		// Exactly two toasts follow the click, and the latest is the success text.
		assertEquals("  发现成功！     +2↑", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("13800000000", server.store().recognitions.get(0).getString("USERNAME"));
	}

	/** the intent NearBy_Damage builds for a tapped marker */
	static Intent nearbyDetail(String id) {
		return new Intent().putExtra("DamageID", id).putExtra("UserBDLon", "121.48").putExtra("UserBDLat", "31.235")
				.putExtra("DamageBDLon", "121.4801").putExtra("DamageBDLat", "31.2352")
				.putExtra("DamagePos", "上海市黄浦区南京东路");
	}

	/**
	 * getItem throws until the overlay holds index i; turning that into null lets waitFor poll.
	 */
	static OverlayItem item(ItemizedOverlay<?> overlay, int i) {
		try {
			return overlay.getItem(i);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/** waits for the (list) dialog with the title */
	static AlertDialog dialogTitled(String title) throws InterruptedException {
		// String.valueOf turns a missing title into "null" rather than throwing, so the wait keeps
		// polling.
		waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog()
				.isShowing() && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
