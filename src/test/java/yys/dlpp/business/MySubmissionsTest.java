/*
 * Follows a citizen's own reports from PPUserMain through the state tabs to a report's detail, and
 * on to its timeline, photos, appeal and re-report. Lists and pages are loaded from the server
 * object of AppTestCase. Changes made to server.store() between steps show up in the next reload.
 * Screens started by a click are read with nextStarted and then started with that intent. Results
 * are handed back with receiveResult, so each screen's answer to its caller can be asserted.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.example.imagepreview.ImagePagerActivity;

import yys.dlpp.AppTestCase;
import static yys.dlpp.business.Screens.*;
import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.main.ViewPageActivity;

/** The user's submissions by state, a submission's detail, timeline and appeal. */
public class MySubmissionsTest extends AppTestCase {
	static final String CITIZEN = "13800000000";
	static final String ROAD_DAMAGE = "{D0000000-0000-4000-8000-000000000001}";

	@Test
	public void myRoadReportsByStateOpenTheirDetail() throws Exception {
		login(CITIZEN, "", false);
		PPUserMain user = start(PPUserMain.class, new Intent());
		clickText(user.findViewById(R.id.tableView), "我的路害拍拍", 2);
		int toasts = ShadowToast.shownToastCount();
		PPStateInfo states = start(PPStateInfo.class, nextStarted(user));
		// PPStateInfo hosts the tab pages as a ViewPageActivity under the id "".
		ViewPageActivity pages = (ViewPageActivity) states.getLocalActivityManager().getActivity("");
		assertEquals("暂无相关信息", toastAfter(toasts)); // 待审核: the citizen's only pending report is a well lid

		clickText(pages.getWindow().getDecorView(), "有 效", 0);
		// Switching tab reloads from the server, so the test waits until the row appears.
		waitFor("the valid reports", () -> find(pages.getWindow().getDecorView(), "1、上海市黄浦区人民大道") != null);
		clickText(pages.getWindow().getDecorView(), "1、上海市黄浦区人民大道", 2);
		Intent detail = nextStarted(pages);
		assertEquals(PPStateDeteiledInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(ROAD_DAMAGE, detail.getStringExtra("DamageID"));
		// The row's state "1" and DamNum "2" travel to the detail as extras.
		assertEquals("1", detail.getStringExtra("DamageState"));
		assertEquals("2", detail.getStringExtra("DamNum"));

		server.store().damage(ROAD_DAMAGE).put("STATE", "3"); // appealed meanwhile: the detail asks for a reload
		toasts = ShadowToast.shownToastCount();
		// A Refresh "true" result makes the pages reload. With the damage now in STATE "3", the
		// valid tab is empty and shows its toast.
		shadowOf(pages).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("Refresh", "true"));
		assertEquals("暂无相关信息", toastAfter(toasts));

		// With the server stopped, switching tab shows the load-failure toast.
		server.stop();
		toasts = ShadowToast.shownToastCount();
		clickText(pages.getWindow().getDecorView(), "无 效", 0);
		assertEquals("数据加载失败，请确保网络正常！", toastAfter(toasts));
	}

	@Test
	public void submissionDetailShowsPageTimelineAndPhotos() throws Exception {
		login(CITIZEN, "", false);
		PPStateDeteiledInfo detail = start(PPStateDeteiledInfo.class, stateDetail("1"));
		assertEquals("有效信息", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());

		TabContentStateInfo page = tab(detail, "tab0");
		WebView web = page.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL is the server address followed by "//dlppserver/App/allDetail.jsp?ID=".
		assertTrue(url, url.startsWith(getString(R.string.server_address) + "//dlppserver/App/allDetail.jsp?ID="));
		assertTrue(read(url).contains("人民大道"));
		// The page calls the app through the JavaScript interface "Obj_AndroidAPP". The test
		// invokes showMultimedia by reflection, as the page would.
		Object bridge = shadowOf(web).getJavascriptInterface("Obj_AndroidAPP");
		bridge.getClass().getMethod("showMultimedia", String[].class).invoke(bridge,
				(Object) new String[] { "upload/D0000000-0000-4000-8000-000000000001_1.jpg" });
		Intent photos = nextStarted(page);
		ImagePagerActivity pager = start(ImagePagerActivity.class, photos);
		// A relative photo path is prefixed with the server address and "//dlppserver/".
		assertEquals(getString(R.string.server_address) + "//dlppserver/upload/D0000000-0000-4000-8000-000000000001_1.jpg",
				photos.getStringArrayExtra("ImgArray")[0]);
		// One photo gives the indicator "1/1".
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());

		TabContentStateInfo states = tab(detail, "tab1");
		TimeLineMainActivity timeline = (TimeLineMainActivity) states.getLocalActivityManager().getActivity("statusView");
		ExpandableListView list = timeline.findViewById(R.id.expandlist);
		StatusExpandAdapter steps = (StatusExpandAdapter) list.getExpandableListAdapter();
		assertEquals(5, steps.getChildrenCount(0)); // three steps, "已列入修复计划", "已修复" to come
		TwoStatusEntity repair = (TwoStatusEntity) steps.getChild(0, 3);
		assertTrue(repair.getStatusName().contains("已列入修复计划"));
		// Clicking the second step opens its own detail, with the step's id "T2" as DamageID.
		steps.getChildView(0, 1, false, null, list).performClick();
		Intent step = nextStarted(timeline);
		assertEquals("T2", step.getStringExtra("DamageID"));
		TimeLineDamageDetail stepPage = start(TimeLineDamageDetail.class, step);
		assertTrue(read(shadowOf((WebView) stepPage.findViewById(R.id.webView1)).getLastLoadedUrl()).contains("审核"));
	}

	@Test
	public void invalidReportIsAppealedOrReportedAgain() throws Exception {
		login(CITIZEN, "", false);
		JSONObject damage = server.store().damage(ROAD_DAMAGE);
		// STATE "2" makes the detail's button an appeal. A sent appeal sets STATE "3".
		damage.put("STATE", "2");
		PPStateDeteiledInfo detail = start(PPStateDeteiledInfo.class, stateDetail("2"));
		detail.findViewById(R.id.btn_bridgeinfo_title_state).performClick();
		Intent appealIntent = nextStarted(detail);
		PPAppeal appeal = start(PPAppeal.class, appealIntent);
		((TextView) appeal.findViewById(R.id.txt_appeal_content)).setText("坑槽仍在，请复核");
		appeal.findViewById(R.id.btn_appeal_submit).performClick();
		waitFor("the appeal", appeal::isFinishing);
		assertEquals("3", damage.getString("STATE"));
		shadowOf(detail).receiveResult(appealIntent, Activity.RESULT_OK, shadowOf(appeal).getResultIntent());
		// The appeal's result closes the detail and passes Refresh "true" on to its caller.
		assertTrue(detail.isFinishing());
		assertEquals("true", shadowOf(detail).getResultIntent().getStringExtra("Refresh"));

		// With g_DamType "4", the same invalid detail's button reads "重新上报" and opens
		// Input_DamageMC for the damage.
		ProApplication.g_DamType = "4";
		detail = start(PPStateDeteiledInfo.class, stateDetail("2"));
		assertEquals("重新上报", ((TextView) detail.findViewById(R.id.btn_bridgeinfo_title_state)).getText().toString());
		detail.findViewById(R.id.btn_bridgeinfo_title_state).performClick();
		Intent again = nextStarted(detail);
		assertEquals(Input_DamageMC.class.getName(), again.getComponent().getClassName());
		assertEquals(ROAD_DAMAGE, again.getStringExtra("DamageID"));
	}

	/** the intent MainProcess builds for a row of the seed's road damage */
	static Intent stateDetail(String state) {
		return new Intent().putExtra("DamageID", ROAD_DAMAGE).putExtra("DamageState", state).putExtra("DamNum", "2");
	}

}
