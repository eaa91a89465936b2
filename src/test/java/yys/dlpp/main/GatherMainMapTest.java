/*
 * Exercises the home map tab that MainActivity embeds. It covers following the device position,
 * the capture entries and their checks of login, rights and network, the forms those entries open,
 * and the damage markers that lead to the detail screen. Each test starts MainActivity through
 * home(), which also keeps the tab's MapView in the map field for drag() and the marker taps.
 * detailOfMarker is static so that GatherMapActTest can reuse the same marker-to-detail path on
 * its own map. Positions are compared as E6 integers, which are degrees times one million: 31.2330
 * becomes 31233000.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.business.Input_Damage;
import yys.dlpp.business.Input_DamageMC;
import yys.dlpp.business.PPDeteiledInfo;
import yys.dlpp.business.PPLogin;

/** The home map as MainActivity's first tab shows it. */
public class GatherMainMapTest extends AppTestCase {
	/**
	 * Set by each call of home(); drag() and the waits on the centre read it, so home() must run
	 * before either of them.
	 */
	private MapView map;

	private GatherMainMap home() {
		// The start intent carries FLAG_ACTIVITY_CLEAR_TOP. The home tab is not started on its own
		// but is fetched from MainActivity's LocalActivityManager under the id "Module_Home".
		MainActivity main = start(MainActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		GatherMainMap home = (GatherMainMap) main.getLocalActivityManager().getActivity("Module_Home");
		map = home.findViewById(R.id.mapView);
		return home;
	}

	/**
	 * This is an exact integer match, so a centre that is one E6 unit off fails.
	 */
	private static boolean at(GeoPoint p, int latE6, int lonE6) {
		return p.getLatitudeE6() == latE6 && p.getLongitudeE6() == lonE6;
	}

	/**
	 * One gesture of three events that share the down time t, moving 60 px right and 80 px down
	 * over 100 ms. The test expects such a drag to clear the follow check box.
	 */
	private void drag() {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 180, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 180, 0));
	}

	/** taps the marker at pt once the markers are there and opens the detail screen from its popup */
	static Intent detailOfMarker(Activity act, MapView map, GeoPoint pt, String popupText) throws Exception {
		// The tap sits inside waitFor's condition because the markers appear only after the stored
		// damages have loaded.
		waitFor("the marker of a stored damage", () -> map.tap(pt));
		// The popup is expected as the first child of the map's second child: a Button whose text
		// names the place.
		Button popup = (Button) ((ViewGroup) map.getChildAt(1)).getChildAt(0);
		assertEquals(popupText, popup.getText().toString());
		popup.performClick();
		// Clicking the popup must start PPDeteiledInfo. The intent is returned unstarted, so the
		// caller can check its extras and start it itself.
		Intent detail = nextStarted(act);
		assertEquals(PPDeteiledInfo.class.getName(), detail.getComponent().getClassName());
		return detail;
	}

	@Test
	public void followsOwnPositionAndNamesTheRestingCentre() throws Exception {
		deviceAt(31.2330, 121.4760);
		GatherMainMap home = home();
		// While following is on, the fix at 31.2330, 121.4760 must become the centre 31233000,
		// 121476000.
		waitFor("the map on the own position", () -> at(map.getMapCenter(), 31233000, 121476000));
		assertTrue(home.findViewById(R.id.mainLinearLayout).getBackground() instanceof BitmapDrawable);
		// LastPos is filled only once the resting centre has been turned into text, and the same
		// text is shown as a toast.
		waitFor("the address of the centre", () -> home.LastPos.length() > 0);
		assertEquals("纬度31.233000，经度121.476000", home.LastPos);
		assertEquals(home.LastPos, ShadowToast.getTextOfLatestToast());

		// a drag ends following: the next fix leaves the map where the user put it
		CheckBox follow = home.findViewById(R.id.chkFollow);
		drag();
		GeoPoint dragged = map.getMapCenter();
		// The drag alone must uncheck the follow box; dragged keeps the centre it left.
		assertFalse(follow.isChecked());
		deviceAt(31.2340, 121.4770);
		// Two seconds of main-looper time let the new fix at 31.2340, 121.4770 be handled. With
		// following off, the centre must stay where the drag put it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(at(map.getMapCenter(), dragged.getLatitudeE6(), dragged.getLongitudeE6()));
		// Checking the box again resumes following, so the map moves to the last fix, 31234000,
		// 121477000.
		follow.performClick();
		waitFor("the map back on the own position", () -> at(map.getMapCenter(), 31234000, 121477000));
	}

	@Test
	public void captureEntriesCheckLoginPermissionAndNetwork() throws Exception {
		GatherMainMap home = home();
		// logged out: both entries lead to the login screen
		for (int id : new int[] { R.id.img_Road_Damage_Acquisite, R.id.img_Menu_ZDSG }) {
			// While logged out, each of the two capture entries starts PPLogin with Type "tab6"
			// instead of its own form.
			home.findViewById(id).performClick();
			Intent login = nextStarted(home);
			assertEquals(PPLogin.class.getName(), login.getComponent().getClassName());
			assertEquals("tab6", login.getStringExtra("Type"));
		}
		// the citizen may photograph road damage but not capture manholes; the banned user neither
		login("13800000000", "", false);
		// The rights string lists the allowed capture types after 采集类型. With road photos and
		// citizen items but no manholes, the manhole entry answers with a toast. toastAfter is
		// given the toast count taken before the click.
		ProApplication.setRights("<城区巡视></城区巡视><郊区巡视></郊区巡视><采集类型>路害拍拍,市民件</采集类型>");
		int toasts = ShadowToast.shownToastCount();
		home.findViewById(R.id.img_Menu_ZDSG).performClick();
		assertEquals("您暂无井盖采集权限,可联系管理员！", toastAfter(toasts));
		// Without the 采集类型 part, the road entry is refused as well; the expected toast index moves
		// on by one.
		ProApplication.setRights("<城区巡视></城区巡视><郊区巡视></郊区巡视>");
		home.findViewById(R.id.img_Road_Damage_Acquisite).performClick();
		assertEquals("您暂户无权限拍拍,可联系管理员！", toastAfter(toasts + 1));
		// the manhole capture needs the network
		login("13900000000", "310101", true);
		// A null active network makes the device look offline. The manhole entry then only toasts
		// and starts nothing, as the last assertion checks.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		home.findViewById(R.id.img_Menu_ZDSG).performClick();
		assertEquals("网络连接失败，请检查您的网络连接！", toastAfter(toasts + 2));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void roadAndManholeCaptureOpenTheirForms() throws Exception {
		deviceAt(31.2330, 121.4760);
		login("13900000000", "310101", true);
		GatherMainMap home = home();
		// The test waits for LastPos first because the manhole form takes it as its DamageLocation
		// extra.
		waitFor("the address of the centre", () -> home.LastPos.length() > 0);

		home.findViewById(R.id.img_Road_Damage_Acquisite).performClick();
		Intent road = nextStarted(home);
		assertEquals(Input_Damage.class.getName(), road.getComponent().getClassName());
		// The road form gets DamageType "0", while ProApplication.g_DamType is set to "1".
		assertEquals("0", road.getStringExtra("DamageType"));
		assertEquals("1", ProApplication.g_DamType);

		home.findViewById(R.id.img_Menu_ZDSG).performClick();
		Intent manhole = nextStarted(home);
		assertEquals(Input_DamageMC.class.getName(), manhole.getComponent().getClassName());
		assertEquals("4", manhole.getStringExtra("TitleType"));
		// The fix 121.4760, 31.2330 reaches the form as the text "121.476" and "31.233", without
		// the trailing zero.
		assertEquals("121.476", manhole.getStringExtra("X"));
		assertEquals("31.233", manhole.getStringExtra("Y"));
		assertEquals(home.LastPos, manhole.getStringExtra("DamageLocation"));
		// the nearest of the map's landmarks within 500 m describes the place for the form
		waitFor("the landmark", () -> ProApplication.g_lastPos.endsWith("米处)"));
		assertEquals(home.LastPos + "(人民广场公交站东北方向146米处)", ProApplication.g_lastPos);
	}

	@Test
	public void damageMarkersOpenTheDetailScreen() throws Exception {
		deviceAt(31.2330, 121.4760);
		GatherMainMap home = home();
		// The point 31230400, 121473700 is a stored damage; its popup text names the place.
		Intent detail = detailOfMarker(home, map, new GeoPoint(31230400, 121473700), "查看上海市黄浦区人民大道信息");
		// The latest dialog, which is shown while the damages load, must already be closed once a
		// marker can be tapped.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("{D0000000-0000-4000-8000-000000000001}", detail.getStringExtra("DamageID"));
		assertEquals("坑槽", detail.getStringExtra("DamageName"));
		PPDeteiledInfo info = start(PPDeteiledInfo.class, detail);
		assertEquals("拍拍信息", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		int toasts = ShadowToast.shownToastCount();
		// Pressing this button toasts the gained points and finishes the detail screen.
		info.findViewById(R.id.btn_bridgeinfo_title_state).performClick(); // 我也发现
		assertEquals("  发现成功！     +5 ↑", toastAfter(toasts));
		assertTrue(info.isFinishing());
	}

	@Test
	public void aDamageRowMissingAFieldIsNotFetchedAgain() throws Exception {
		GatherMainMap home = home();
		// The first load must finish, with its dialog closed, before the rows are replaced.
		// Otherwise the final check could see that first dialog instead of one opened by the
		// second addDamages.
		waitFor("the markers", () -> !ShadowDialog.getLatestDialog().isShowing());
		// g_jsonArray is private, so reflection swaps in a single row that holds only LON and LAT.
		Field rows = GatherMainMap.class.getDeclaredField("g_jsonArray");
		rows.setAccessible(true);
		rows.set(home, new JSONArray("[{\"LON\": 121.47, \"LAT\": 31.23}]"));
		home.addDamages();
		// The dialog stays closed: addDamages handles the incomplete row without fetching again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
