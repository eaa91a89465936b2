/*
 * Exercises the sample detail screens and a few helper views. The map test puts the device at a
 * fixed GPS fix and waits for the sample markers. It taps the own position, then taps the farthest
 * marker and follows its popup into the detail screen and one of its tabs. The menu test feeds a
 * title-menu result into the detail screen and confirms its publishing dialog. The last test
 * builds a user tab page, a state list and a table manager directly and counts the views they
 * produce.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yys.dlpp.business.Screens.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;

/** The sample detail screens (asset pages, fake submits) and the unreferenced helpers. */
public class SampleScreensTest extends AppTestCase {

	@Test
	public void verifyMapMarkersOpenTheSampleDetail() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Permission is granted and a fix is simulated before the map screen starts, so the screen
		// can obtain a current position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Verify_Damage map = start(Verify_Damage.class, new Intent());
		MapView mapView = map.findViewById(R.id.mapView);
		// Overlay index 1 holds the sample markers, and the test polls until item 21 is found; the
		// loop below relies on items 0 to 21.
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(1);
		waitFor("the sample markers", () -> DamageCheckTest.item(markers, 21) != null);

		// GeoPoint takes microdegrees: 31.2304 × 1e6 = 31230400, the same point as the simulated
		// fix.
		GeoPoint own = new GeoPoint(31230400, 121473700);
		mapView.tap(own);
		// Tapping the own point leaves exactly one view inside the map's child at index 1.
		assertEquals(1, ((ViewGroup) mapView.getChildAt(1)).getChildCount()); // the "我的位置" popup
		OverlayItem far = markers.getItem(0);
		for (int i = 1; i < 22; i++) { // the marker farthest from the own position, so that no other takes the tap
			far = distance(markers.getItem(i), own) > distance(far, own) ? markers.getItem(i) : far;
		}
		mapView.tap(far.getPoint());
		// An up value of 0 clicks the TextView itself.
		clickText(mapView, "核实 路面塌陷信息", 0);
		// The detail is built from the intent that the map started, so it receives the extras
		// chosen by the marker.
		PPDeteiledInfo detail = start(PPDeteiledInfo.class, nextStarted(map));
		assertEquals("发现拍拍信息", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		TabContentDamageInfo page = tab(detail, "tab5");
		assertEquals("file:///android_asset/appdemo/DemoDetail1.html",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		// The toast count is taken before the click so the toast that the click shows can be
		// singled out.
		int toasts = ShadowToast.shownToastCount();
		clickText(detail.getWindow().getDecorView(), "我也发现", 0);
		assertEquals("  发现成功！     +5 ↑", toastAfter(toasts));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void titleMenuChoiceReachesTheDetail() throws Exception {
		TitleMenuRightDialog menu = start(TitleMenuRightDialog.class, new Intent().putExtra("DamageState", "0"));
		// An up value of 1 clicks the parent that holds the text.
		clickText(menu.getWindow().getDecorView(), "发布", 1);
		PPDeteiledInfo detail = start(PPDeteiledInfo.class, new Intent().putExtra("Type", "tab0"));
		// The two activities were built apart, so the menu's result is passed in by hand with
		// request code 1.
		detail.onActivityResult(1, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		// Idling the main looper lets the detail show its dialog before the test reads the latest
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("已发布");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the publishing", detail::isFinishing);
		// Refresh is a string extra, compared as "true".
		assertEquals("true", shadowOf(detail).getResultIntent().getStringExtra("Refresh"));
	}

	@Test
	public void leftoverHelpersBuildTheirViews() throws Exception {
		TabContentUserInfo user = start(TabContentUserInfo.class, new Intent().putExtra("TabTag", "tab0")
				.putExtra("DamageID", MySubmissionsTest.ROAD_DAMAGE));
		assertTrue(read(shadowOf((WebView) user.findViewById(R.id.webView1)).getLastLoadedUrl()).contains("人民大道"));

		UITableView rows = new UITableView(user, null);
		// The state list returns seven items and adds seven rows to the table it is given.
		assertEquals(7, new PPStateList().showSystemConfigMenu_DSH(rows).size());
		assertEquals(7, rows.getChildCount());

		TableManager tables = new TableManager(new TableLayout(user), user);
		tables.setTitlename("病害");
		tables.addTable(new String[] { "坑槽", "2 m²", "人民大道" }, new TableLayout(user));
		// Three values are added, yet the first child of the table holds four views.
		assertEquals(4, ((TableLayout) tables.getTable().getChildAt(0)).getChildCount());
	}

	/**
	 * Euclidean distance in microdegrees, with latitude and longitude weighted alike; this is
	 * enough to rank markers by distance from one point.
	 */
	static double distance(OverlayItem item, GeoPoint p) {
		return Math.hypot(item.getPoint().getLatitudeE6() - p.getLatitudeE6(),
				item.getPoint().getLongitudeE6() - p.getLongitudeE6());
	}
}
