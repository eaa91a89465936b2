/*
 * Checks the "more" tab, whose rows MoreItemsActivity builds for the current user, and the account
 * screens those rows open. moreTab starts MainActivity and switches to the tab. rows flattens each
 * row's TextViews into "title|subtitle" text. open clicks the first row that starts with a given
 * title and returns the intent the click started. Results from the opened screens are passed back
 * with receiveResult and checked against the server's store.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yys.dlpp.business.AccountTest.click;
import static yys.dlpp.business.AccountTest.prefs;
import static yys.dlpp.business.AccountTest.type;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import baidumap.util.NewOfflineMapManager;
import org.ddpush.client.demo.udp.service.OnlineService;
import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.business.PPLogin;
import yys.dlpp.business.PPPasswordModify;
import yys.dlpp.business.PPUserInfo;
import yys.dlpp.business.Suggest;
import yys.dlpp.business.UserInfo;
import yys.dlpp.business.UserInfoModify;
import yys.util.CommonUtil;

/** The main screen's "more" tab (SystemConfig rows in MoreItemsActivity) and the account screens it opens. */
public class MoreTabTest extends AppTestCase {
	private MoreItemsActivity moreTab() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.fra_more).performClick();
		// The tab is embedded under the id "Module_More", so it is fetched from MainActivity's
		// LocalActivityManager.
		return (MoreItemsActivity) main.getLocalActivityManager().getActivity("Module_More");
	}

	/** each row's texts, "title|subtitle" */
	private static List<String> rows(MoreItemsActivity more) {
		ViewGroup table = (ViewGroup) more.findViewById(R.id.tableView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// A row with no TextView gives an empty string. A row with two texts gives something
			// like "系统版本|1.0".
			rows.add(String.join("|", texts(table.getChildAt(i), new ArrayList<String>())));
		}
		return rows;
	}

	private static List<String> texts(View v, List<String> found) {
		// The walk is depth-first, so texts come in view order and a title precedes its subtitle.
		if (v instanceof TextView) {
			found.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	/** clicks the row whose title starts so and returns the intent it starts */
	private static Intent open(MoreItemsActivity more, String title) throws InterruptedException {
		List<String> rows = rows(more);
		for (int i = 0; i < rows.size(); i++) {
			// This is a prefix match on the joined text, so "系统分享" finds "系统分享|二维码扫描". The first
			// matching row wins.
			if (rows.get(i).startsWith(title)) {
				((ViewGroup) more.findViewById(R.id.tableView)).getChildAt(i).performClick();
				return nextStarted(more);
			}
		}
		// The message lists every row, so a missing title shows what was there instead.
		throw new AssertionError("no row " + title + " in " + rows);
	}

	private static <T extends Activity> T open(MoreItemsActivity more, String title, Class<T> type) throws InterruptedException {
		Intent intent = open(more, title);
		// The started intent's target is checked before that activity is started from the same
		// intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	@Test
	public void showsTheRowsOfEachUser() throws Exception {
		login("13800000000", "", false);
		// These are a citizen's nine rows in order; a row with a subtitle carries it after the
		// bar.
		List<String> citizen = Arrays.asList("重新登录", "个人信息", "密码修改", "系统分享|二维码扫描", "意见反馈", "离线地图", "快速入门",
				"系统版本|1.0", "退出系统");
		assertEquals(citizen, rows(moreTab()));
		login("13900000000", "310101", true);
		// An inspector gets no password row.
		assertFalse(rows(moreTab()).contains("密码修改"));

		// the seeded system user logs in and sees the server address
		PPLogin login = start(PPLogin.class, new Intent());
		type(login, R.id.login_edit_account, "sys");
		type(login, R.id.login_edit_pwd, "123456");
		assertEquals("登录成功", click(login, R.id.login_btn_login));
		List<String> sys = rows(moreTab());
		// For the system user, index 7 shows the server address built on the test server's port.
		assertEquals("服务器地址|http://127.0.0.1:" + server.getPort() + "//dlppserver/mainprocess", sys.get(7));
		// The phone IP row is compared with the non-loopback IPv4 addresses of the machine running
		// the test. If there are none, the row must be the bare title.
		List<String> ips = new ArrayList<String>();
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress ip : Collections.list(nif.getInetAddresses())) {
				if (ip instanceof Inet4Address && !ip.isLoopbackAddress()) {
					ips.add("手机IP|" + ip.getHostAddress());
				}
			}
		}
		// The row text doubles as the failure message.
		assertTrue(sys.get(8), ips.isEmpty() ? sys.get(8).equals("手机IP") : ips.contains(sys.get(8)));
		assertEquals("系统版本|1.0", sys.get(9));
	}

	@Test
	public void rowsLeadToTheirScreens() throws Exception {
		MoreItemsActivity more = moreTab();
		// While logged out, each of these rows starts PPLogin instead of its own screen.
		for (String title : new String[] { "重新登录", "个人信息", "密码修改", "意见反馈" }) {
			assertEquals(title, PPLogin.class.getName(), open(more, title).getComponent().getClassName());
		}
		assertEquals(NewOfflineMapManager.class.getName(), open(more, "离线地图").getComponent().getClassName());

		CoverActivity cover = open(more, "快速入门", CoverActivity.class);
		// Presses next until the cover screen finishes itself, however many pages it has.
		while (!cover.isFinishing()) {
			cover.findViewById(R.id.cover_next).performClick();
		}
		assertEquals(CommonUtil.RESULT_COVER_ACCEPT, shadowOf(cover).getResultCode());
		// Finishing must set RESULT_COVER_ACCEPT and start nothing further.
		assertNull(shadowOf(cover).peekNextStartedActivity());

		QrCode qr = open(more, "系统分享", QrCode.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		// The bitmap's pixels are read row by row into one array of width times height. They are
		// decoded with the PURE_BARCODE hint, since the image holds only the code.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		// The code must carry the app's download path under the server address.
		assertEquals("http://127.0.0.1:" + server.getPort() + "//dlppserver/mainprocess/app/client.apk",
				new QRCodeReader().decode(scanned, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
	}

	@Test
	public void logoutStopsThePushServiceAndForgetsTheLogin() throws Exception {
		login("13800000000", "", false);
		// These saved credentials must be blanked to "" by logout.
		prefs().edit().putString("LOGIN_USERID", "13800000000").putString("LOGIN_PASSWORDID", "123456").commit();
		// The push service intent is set up before the tab opens; the logout below must stop
		// OnlineService.
		ProApplication.setDdpushServerIntent(RuntimeEnvironment.getApplication());
		MoreItemsActivity more = moreTab();
		List<String> rows = rows(more);
		((ViewGroup) more.findViewById(R.id.tableView)).getChildAt(rows.indexOf("退出系统")).performClick();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(OnlineService.class.getName(), stopped.getComponent().getClassName());
		assertEquals("", prefs().getString("LOGIN_USERID", null));
		assertEquals("", prefs().getString("LOGIN_PASSWORDID", null));
		assertTrue(more.isFinishing());
		// Logout ends by killing the app's own process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void changesThePassword() throws Exception {
		login("13800000000", "", false);
		PPPasswordModify modify = open(moreTab(), "密码修改", PPPasswordModify.class);
		// Each failing check shows its toast and keeps the screen open. The order is: an empty old
		// password, then new passwords that differ (abcd and abce), then a wrong old password.
		assertEquals("旧密码不能为空！", click(modify, R.id.btn_Submit));
		type(modify, R.id.input_oldPassword, "111111");
		type(modify, R.id.input_newPassword, "abcd");
		type(modify, R.id.input_againPassword, "abce");
		assertEquals("请核对您输入的新密码是否正确", click(modify, R.id.btn_Submit));
		type(modify, R.id.input_againPassword, "abcd");
		assertEquals("旧密码不正确！", click(modify, R.id.btn_Submit));
		assertFalse(modify.isFinishing());
		type(modify, R.id.input_oldPassword, "123456");
		// With the old password 123456 and matching new ones, the change succeeds, the screen
		// finishes and the server's store holds abcd.
		assertEquals("密码修改成功！", click(modify, R.id.btn_Submit));
		assertTrue(modify.isFinishing());
		assertEquals("abcd", server.store().user("13800000000").getString("PASSWORD"));
	}

	private static List<Object> shown(Activity a, int list) throws InterruptedException {
		ListView view = (ListView) a.findViewById(list);
		// The list gets its adapter only after the profile has arrived, so the test waits for it
		// before reading.
		waitFor("the profile", () -> view.getAdapter() != null);
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each item is a map; its "ItemConent" entry is the value shown.
			shown.add(((Map<?, ?>) view.getAdapter().getItem(i)).get("ItemConent"));
		}
		return shown;
	}

	@Test
	public void showsTheInspectorsProfile() throws Exception {
		login("13900000000", "310101", true);
		UserInfo info = open(moreTab(), "个人信息", UserInfo.class);
		// The inspector's screen has two lists; the second shows only the phone number.
		assertEquals(Arrays.asList("李四", "男", "13900000000", "021-12345678", "上海市黄浦区"), shown(info, R.id.ListView1));
		assertEquals(Arrays.asList("13900000000"), shown(info, R.id.ListView));
	}

	@Test
	public void editsTheCitizensProfile() throws Exception {
		login("13800000000", "", false);
		PPUserInfo info = open(moreTab(), "个人信息", PPUserInfo.class);
		// The account row shows the eleven digits masked, keeping the first three and the last
		// four around ***.
		assertEquals(Arrays.asList("路人甲", "138***0000", "13800000000", "", "上海市黄浦区"), shown(info, R.id.ListView1));

		ListView rows = (ListView) info.findViewById(R.id.ListView1);
		// getView builds the view for position 2, the phone number; clicking it opens
		// UserInfoModify.
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		UserInfoModify phone = start(UserInfoModify.class, nextStarted(info));
		type(phone, R.id.userinfomodifyConent, "1380000000x");
		// A letter in the number is refused with a toast, and the screen stays open.
		assertEquals("手机号只能为数字", click(phone, R.id.btn_suggest_save));
		assertFalse(phone.isFinishing());

		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
		Intent edit = nextStarted(info);
		// The address row at position 4 opens the editor with ItemID "5".
		assertEquals("5", edit.getStringExtra("ItemID"));
		UserInfoModify address = start(UserInfoModify.class, edit);
		assertEquals("上海市黄浦区", ((TextView) address.findViewById(R.id.userinfomodifyConent)).getText().toString());
		type(address, R.id.userinfomodifyConent, "上海市浦东新区世纪大道一百号");
		assertEquals("信息修改成功！", click(address, R.id.btn_suggest_save));
		assertTrue(address.isFinishing());
		assertEquals("上海市浦东新区世纪大道一百号", server.store().user("13800000000").getString("ADDRESS"));

		// The edit result is passed back by hand. The list then shows the new address cut to its
		// first ten characters followed by "...".
		shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(address).getResultIntent());
		assertEquals("上海市浦东新区世纪大...", shown(info, R.id.ListView1).get(4));
	}

	@Test
	public void savingTheUnchangedMaskedAccountKeepsIt() throws Exception {
		login("13800000000", "", false);
		PPUserInfo info = open(moreTab(), "个人信息", PPUserInfo.class);
		ListView rows = (ListView) info.findViewById(R.id.ListView1);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		UserInfoModify account = start(UserInfoModify.class, nextStarted(info));
		assertEquals("138***0000", ((TextView) account.findViewById(R.id.userinfomodifyConent)).getText().toString());
		// Saving the masked text unchanged succeeds. The full account stays on the server and is
		// returned in the result extra userInfo.
		assertEquals("信息修改成功！", click(account, R.id.btn_suggest_save));
		assertEquals("13800000000", server.store().user("13800000000").getString("ACCOUNT"));
		assertEquals("13800000000", shadowOf(account).getResultIntent().getStringExtra("userInfo"));
	}

	@Test
	public void sendsFeedback() throws Exception {
		login("13800000000", "", false);
		Suggest suggest = open(moreTab(), "意见反馈", Suggest.class);
		assertEquals("反馈内容不能为空！", click(suggest, R.id.btn_suggest_save));
		type(suggest, R.id.suggestContent, "路灯不亮");
		// The counter shows the typed characters out of 100, so four characters give "4/100".
		assertEquals("4/100", ((TextView) suggest.findViewById(R.id.status_ch_counter)).getText().toString());
		assertEquals("反馈成功,感谢您的宝贵意见！", click(suggest, R.id.btn_suggest_save));
		assertTrue(suggest.isFinishing());
		JSONObject sent = server.store().feedbacks.get(0);
		assertEquals("路灯不亮", sent.getString("fkInfo"));
		assertEquals("13800000000", sent.getString("userID"));
		// The feedback ID must be 36 uppercase hex digits and hyphens inside braces.
		assertTrue(sent.getString("ID").matches("\\{[0-9A-F-]{36}\\}"));
	}
}
