/*
 * Tests the user tab of the main screen: income and cash-out, rewards, mailbox, hotline, head
 * image, and each screen with the server down. Each test logs in, opens the tab through the main
 * screen, clicks a row of its table, and builds the started screen from the recorded intent. The
 * back helper replays that same intent when it hands a finished screen's result to the caller, so
 * each next must be followed by its own back before another next. Effects on the server are
 * checked directly in its store.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dlppserver.Store;
import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.main.MainActivity;

public class UserTabTest extends AppTestCase {

	/** logs the citizen in, starts the app's main screen and opens its user tab */
	private PPUserMain userTab() {
		// The citizen account, not an inspector.
		return userTab("13800000000", false);
	}

	private PPUserMain userTab(String userId, boolean inspector) {
		// Login comes before MainActivity starts, so the tab is built for this user; for an
		// inspector it is a PPUserMainInspector, as the hotline test asserts.
		login(userId, "", inspector);
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.fra_my).performClick();
		// The tab is an embedded activity held by the main screen's local activity manager under
		// the id Module_User.
		return (PPUserMain) main.getLocalActivityManager().getActivity("Module_User");
	}

	/** clicks a row of the user tab's table and starts the screen it opens */
	private <T extends Activity> T open(PPUserMain tab, int row, Class<T> type) throws Exception {
		((UITableView) tab.findViewById(R.id.tableView)).getChildAt(row).performClick();
		// Row indexes depend on the tab: the hotline is row 7 for an inspector and row 5 for a
		// citizen.
		return next(tab, type);
	}

	/** the intent of the screen last started */
	private Intent lastIntent;

	/** the started screen, built from the intent the activity started it with */
	private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Every call overwrites lastIntent, and back uses it as the request, so a second next
		// before back changes which intent gets replayed.
		lastIntent = nextStarted(from);
		// The test fails right away if the click opened some other screen.
		assertEquals(type.getName(), lastIntent.getComponent().getClassName());
		// setup runs create, start and resume, so the views exist and any load started in those
		// steps is already running.
		return Robolectric.buildActivity(type, lastIntent).setup().get();
	}

	/** hands the finished screen's result back to the activity that started it */
	private void back(Activity to, Activity finished) {
		// Only a finished screen has a final result to hand back.
		assertTrue(finished.isFinishing());
		// lastIntent must still be the intent that started finished; the mailbox test restores it
		// for this reason.
		shadowOf(to).receiveResult(lastIntent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** the texts a view shows, one line each */
	private static String texts(View v) {
		// A TextView ends the recursion, so a row with a title and a time yields "title\ntime\n".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		String all = "";
		// The ViewGroup check sits in the loop condition, so a plain View adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all += texts(((ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	/** waits until the toast has been shown */
	private static void toast(String text) throws InterruptedException {
		// showedToast matches any toast shown so far, so a later toast does not hide this one.
		waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 我的收入 → 提现申请 (12.50 withdrawable, 5 of it) → 提现记录 */
	@Test
	public void incomeAndCashout() throws Exception {
		PPIncome income = open(userTab(), 0, PPIncome.class);
		// The amounts load from the server, so the test waits for the withdrawable one before
		// reading the others.
		waitFor("the income", () -> text(income, R.id.income_kt_money).equals("￥12.50"));
		assertEquals("￥8.00", text(income, R.id.income_wt_money));
		assertEquals("￥20.00", text(income, R.id.income_yt_money));

		income.findViewById(R.id.btn_txsq).performClick();
		PPCashout cashout = next(income, PPCashout.class);
		// The form starts out holding the full withdrawable amount.
		assertEquals("12.50", text(cashout, R.id.input_money));
		((EditText) cashout.findViewById(R.id.input_realName)).setText("张三&李四");
		((EditText) cashout.findViewById(R.id.input_money)).setText("5");
		cashout.findViewById(R.id.btn_Submit).performClick();
		// A confirmation dialog comes first; its positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("申请成功");
		assertTrue(cashout.isFinishing());
		// 12.50 − 5 = 7.50 left to withdraw on the server.
		assertEquals("7.50", server.store().user("13800000000").getString("KTXREWARD"));
		// The & in the name reaches the server unchanged.
		assertEquals("张三&李四", server.store().cashouts.get(server.store().cashouts.size() - 1).getString("REALNAME"));
		back(income, cashout);
		// Once the result comes back, the income screen shows the new balance.
		assertEquals("￥7.50", text(income, R.id.income_kt_money));

		income.findViewById(R.id.btn_txjl).performClick();
		PPCashoutList list = next(income, PPCashoutList.class);
		ListView rows = (ListView) list.findViewById(R.id.ListView);
		waitFor("the cash-out list", () -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) rows.getAdapter().getItem(0);
		// Row 0 is the 5 just requested, shown as +5.00, with the phone masked down to its first 3
		// and last 4 digits.
		assertEquals("138***0000", row.get("ItemName"));
		assertEquals("+5.00", row.get("ItemMoney"));
		assertEquals("处理中", row.get("ItemResult"));
	}

	/** cash-out refused by the screen (empty amount, more than the balance), then with the server down */
	@Test
	public void cashoutRefused() throws Exception {
		PPIncome income = open(userTab(), 0, PPIncome.class);
		waitFor("the income", () -> text(income, R.id.income_kt_money).equals("￥12.50"));
		income.findViewById(R.id.btn_txsq).performClick();
		PPCashout cashout = next(income, PPCashout.class);
		((EditText) cashout.findViewById(R.id.input_realName)).setText("张三");
		EditText money = (EditText) cashout.findViewById(R.id.input_money);
		// This is the latest dialog before any submit; the assertSame below shows that the refused
		// submits opened no new dialog.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		money.setText("");
		cashout.findViewById(R.id.btn_Submit).performClick();
		assertEquals("金额不能为空！", ShadowToast.getTextOfLatestToast());
		// 12.51 is one cent over the 12.50 balance.
		money.setText("12.51");
		cashout.findViewById(R.id.btn_Submit).performClick();
		assertEquals("金额不能大于可提现的金额！", ShadowToast.getTextOfLatestToast());
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());

		// With the server stopped, the confirmed request fails: a toast appears, the screen stays
		// open, and the balance is unchanged.
		server.stop();
		money.setText("12.50");
		cashout.findViewById(R.id.btn_Submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("申请失败，请确保网络正常！");
		assertFalse(cashout.isFinishing());
		assertEquals("12.50", server.store().user("13800000000").getString("KTXREWARD"));
	}

	/** 我的积分: one row per reward of the user, penalties with a minus */
	@Test
	public void rewards() throws Exception {
		PPRewardActivity reward = open(userTab(), 1, PPRewardActivity.class);
		UITableView table = (UITableView) reward.findViewById(R.id.tableView);
		// Three rewards make three rows; each row gives two lines, and the penalty shows as －20.
		waitFor("the rewards", () -> table.getChildCount() == 3);
		assertEquals("注册奖励  奖励＋10\n时间：2014-09-01 08:00:00\n已连续登录3天  奖励＋3\n时间：2014-09-03 08:00:00\n"
				+ "上报无效病害  －20\n时间：2014-09-04 08:00:00\n", texts(table));
	}

	/** 我的邮箱: unread first, all through the menu, open an unread mail (read), delete it, count back to the tab */
	@Test
	public void mailbox() throws Exception {
		PPUserMain tab = userTab();
		PPEmailActivity mailbox = open(tab, 2, PPEmailActivity.class);
		// Opening the menu and the detail overwrite lastIntent, so the mailbox's own intent is
		// kept here and restored before its result goes to the tab.
		Intent mailboxIntent = lastIntent;
		UITableView table = (UITableView) mailbox.findViewById(R.id.tableView);
		// The mailbox first lists unread mail only, and there is one.
		waitFor("the mails", () -> table.getChildCount() == 1);
		assertEquals("病害审核通过\n时间：2014-09-01 14:00:00\n", texts(table));
		assertEquals("未读 ▼", text(mailbox, R.id.reward_manager));

		mailbox.findViewById(R.id.reward_manager).performClick();
		EmailMenuRightDialog menu = next(mailbox, EmailMenuRightDialog.class);
		menu.findViewById(R.id.email_menu_layout_qb).performClick();
		back(mailbox, menu);
		assertEquals("全部 ▼", text(mailbox, R.id.reward_manager));
		// Switching to all mail shows two rows.
		assertEquals(2, table.getChildCount());

		String id = "{E0000000-0000-4000-8000-000000000002}";
		table.getChildAt(1).performClick();
		PPEmailDetailActivity detail = next(mailbox, PPEmailDetailActivity.class);
		// Opening an unread mail sets its STATE to "1" on the server.
		waitFor("the mail marked read", () -> "1".equals(Store.find(server.store().mails, "ID", id).optString("STATE")));
		String url = shadowOf((WebView) detail.findViewById(R.id.webView_agreement)).getLastLoadedUrl();
		// The page URL carries the mail ID as keyValue, with a double slash after the port.
		assertEquals("http://127.0.0.1:" + server.getPort() + "//dlppserver/APP/emailDetail.jsp?keyValue=" + id, url);
		// The page is fetched directly from the test server to check its text.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("您上报的人民大道坑槽已审核有效"));
		}

		detail.findViewById(R.id.btn_bridgeinfo_title_state).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the mail deleted", detail::isFinishing);
		assertNull(Store.find(server.store().mails, "ID", id));
		back(mailbox, detail);
		// Only the other mail is left.
		assertEquals("欢迎使用路拍宝\n时间：2014-09-01 08:00:00\n", texts(table));

		mailbox.findViewById(R.id.reward_back).performClick();
		// The mailbox intent is put back, since the detail's next replaced it.
		lastIntent = mailboxIntent;
		back(tab, mailbox);
		// Deleting the only unread mail brings the tab's unread count to 0.
		assertTrue(texts(tab.findViewById(R.id.tableView)).contains("我的邮箱\n未读邮件：0\n"));
	}

	/** 重大事故反馈 (inspector's tab): the public hotline from the server, dialled with 021 */
	@Test
	public void hotline() throws Exception {
		PPUserMain tab = userTab("13900000000", true);
		assertTrue(tab instanceof PPUserMainInspector);
		PPMajoracCident hotline = open(tab, 7, PPMajoracCident.class);
		// The number is stored in default shared preferences under PhoneNumber, and the test waits
		// for that key.
		waitFor("the hotline", () -> PreferenceManager.getDefaultSharedPreferences(hotline).contains("PhoneNumber"));
		hotline.findViewById(R.id.btn_img_RXZB).performClick();
		Intent call = nextStarted(hotline);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is 021 followed by the number from the server.
		assertEquals("tel:02112345678", call.getDataString());
	}

	/** the head image: a picked portrait comes back to the tab, a touch beside them keeps the old one */
	@Test
	public void avatar() throws Exception {
		PPUserMain tab = userTab();
		ImageView head = (ImageView) tab.findViewById(R.id.img_user_head);
		head.performClick();
		PPUserChooseHead choose = next(tab, PPUserChooseHead.class);
		choose.findViewById(R.id.img_user_head3).performClick();
		back(tab, choose);
		// Choosing the third portrait returns to the tab and sets its resource on the head image.
		assertEquals(R.drawable.user_portrait_n03, shadowOf(head.getDrawable()).getCreatedFromResId());

		head.performClick();
		choose = next(tab, PPUserChooseHead.class);
		// A touch on the chooser itself, away from any portrait, finishes it without a choice.
		choose.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		back(tab, choose);
		assertEquals(R.drawable.user_portrait_n03, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	/** the tab's screens with the server down: each says so (income then opens nothing), the hotline keeps its default */
	@Test
	public void serverDown() throws Exception {
		PPUserMain tab = userTab();
		// The server stops after the tab has loaded, so each screen opened below fails its
		// request.
		server.stop();
		PPIncome income = open(tab, 0, PPIncome.class);
		toast("获取数据失败，请确保网络正常");
		income.findViewById(R.id.btn_txsq).performClick();
		assertEquals("请保持网络畅通再操作", ShadowToast.getTextOfLatestToast());
		// The refused cash-out starts no screen.
		assertNull(shadowOf(income).getNextStartedActivity());
		open(tab, 1, PPRewardActivity.class);
		toast("获取积分数据失败");
		open(tab, 2, PPEmailActivity.class);
		toast("获取邮件信息失败");
		PPMajoracCident hotline = open(tab, 5, PPMajoracCident.class);
		toast("数据更新失败");
		hotline.findViewById(R.id.btn_img_RXZB).performClick();
		// Without the server, the default number is dialled: 021 followed by 12345678901.
		assertEquals("tel:02112345678901", nextStarted(hotline).getDataString());
	}
}
