package yys.dlpp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.ddpush.client.demo.udp.service.OnlineService;
import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.main.AgreementActivity;
import yys.dlpp.main.MainActivity;
import yys.dlpp.main.ProApplication;

/** Log in, register and recover the password, from the main screen's user tab (logged out: PPLogin). */
public class AccountTest extends AppTestCase {
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** clicks the view and returns the toast it leads to (the first one with a worker's answer) */
	public static String click(Activity a, int id, String... firstToasts) throws InterruptedException {
		// The count adds the toasts expected first, so that toastAfter waits for the one after
		// them: with 3 toasts shown and one progress toast, it waits for the fifth.
		int shown = ShadowToast.shownToastCount() + firstToasts.length;
		a.findViewById(id).performClick();
		return toastAfter(shown);
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Logged out, the user tab must lead to PPLogin, which is then started on top of the main
	 * screen.
	 */
	private PPLogin openLogin() throws InterruptedException {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.fra_my).performClick();
		Intent intent = nextStarted(main);
		assertEquals(PPLogin.class.getName(), intent.getComponent().getClassName());
		return start(PPLogin.class, intent);
	}

	/**
	 * Clicks the link, checks the class of the activity it starts and starts that activity in
	 * front.
	 */
	private <T extends Activity> T follow(Activity from, int link, Class<T> type) throws InterruptedException {
		from.findViewById(link).performClick();
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	@Test
	public void logsInAnInspectorAndKeepsTheLogin() throws Exception {
		PPLogin login = openLogin();
		// The account is typed with spaces, and the stored user id afterwards is "13900000000"
		// without them.
		type(login, R.id.login_edit_account, " 13900000000 ");
		type(login, R.id.login_edit_pwd, "123456");
		assertEquals("登录成功", click(login, R.id.login_btn_login));
		assertTrue(login.isFinishing());
		assertEquals("13900000000", ProApplication.getUserID());
		assertEquals("310101", ProApplication.getOfficeID());
		assertTrue(ProApplication.getInspector());
		assertTrue(ProApplication.CheckUserPermissions("台帐新增", "台帐管理"));
		assertEquals("C", ProApplication.getCityAreaType());
		assertEquals("13900000000", prefs().getString("LOGIN_USERID", ""));
		assertEquals("123456", prefs().getString("LOGIN_PASSWORDID", ""));
		// A successful login starts OnlineService with the CMD extra "RESET".
		Intent push = shadowOf(login).getNextStartedService();
		assertEquals(OnlineService.class.getName(), push.getComponent().getClassName());
		assertEquals("RESET", push.getStringExtra("CMD"));

		// A fresh login screen fills both fields from the saved preferences.
		PPLogin again = start(PPLogin.class, new Intent());
		assertEquals("13900000000", ((TextView) again.findViewById(R.id.login_edit_account)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.login_edit_pwd)).getText().toString());
	}

	@Test
	public void refusesEmptyFieldsWrongPasswordsAndBannedUsers() throws Exception {
		PPLogin login = openLogin();
		// The checks run in order: empty account, empty password, wrong password, banned account;
		// after all of them the app is still logged out and nothing is saved.
		assertEquals("您必须输入帐号信息!", click(login, R.id.login_btn_login));
		type(login, R.id.login_edit_account, "13800000000");
		assertEquals("您必须输入密码!", click(login, R.id.login_btn_login));
		type(login, R.id.login_edit_pwd, "654321");
		assertEquals("用户名或密码错误！", click(login, R.id.login_btn_login));
		type(login, R.id.login_edit_account, "13700000000");
		type(login, R.id.login_edit_pwd, "123456");
		assertEquals("此帐号已被封号", click(login, R.id.login_btn_login));
		assertFalse(login.isFinishing());
		assertEquals("", ProApplication.getUserID());
		assertEquals("", prefs().getString("LOGIN_USERID", ""));
	}

	@Test
	public void logsInWithAPasswordHoldingPlusAndAmpersand() throws Exception {
		// The stored password contains "+" and "&", and the login must still succeed with it.
		server.store().user("13800000000").put("PASSWORD", "12+34&5");
		PPLogin login = openLogin();
		type(login, R.id.login_edit_account, "13800000000");
		type(login, R.id.login_edit_pwd, "12+34&5");
		assertEquals("登录成功", click(login, R.id.login_btn_login));
		assertTrue(login.isFinishing());
		assertEquals("13800000000", ProApplication.getUserID());
	}

	@Test
	public void registersWithTheSmsCode() throws Exception {
		PPLogin login = openLogin();
		login.findViewById(R.id.txt_LJZC).performClick();
		Intent toRegister = nextStarted(login);
		PPRegistered reg = start(PPRegistered.class, toRegister);

		AgreementActivity terms = follow(reg, R.id.btn_YHXY, AgreementActivity.class);
		assertEquals(View.VISIBLE, terms.findViewById(R.id.agreement_back).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.agreement_bottom_layout).getVisibility());
		assertEquals("http://127.0.0.1:" + server.getPort()
				+ "//dlppserver/RulesPreview.jsp?keyValue={20140902-1401-4374-6000-7D10AA83B7E1}",
				shadowOf((WebView) terms.findViewById(R.id.webView_agreement)).getLastLoadedUrl());

		type(reg, R.id.input_SJHM, "13600000000");
		// The sending toast comes before the answer, so it is passed as a toast to skip.
		assertEquals("验证码已发送！", click(reg, R.id.btn_HQYZM, "正在发送验证码..."));
		assertTrue(((TextView) reg.findViewById(R.id.btn_HQYZM)).getText().toString().startsWith("重新获取 "));
		// The code the server generated is read from its store, as if received by SMS.
		String code = server.store().verifyCodes.get("13600000000");
		type(reg, R.id.input_NC, "新用户");
		type(reg, R.id.input_YZM, code);
		type(reg, R.id.input_Password1, "abc123");
		type(reg, R.id.input_Password2, "abc124");
		// Mismatched passwords are refused with a toast.
		assertEquals("您两次输入的密码不一致!", click(reg, R.id.btn_Submit));
		type(reg, R.id.input_Password2, "abc123");
		assertEquals("注册成功！", click(reg, R.id.btn_Submit));
		assertTrue(reg.isFinishing());
		assertEquals("新用户", server.store().user("13600000000").getString("NICKNAME"));
		assertEquals("abc123", server.store().user("13600000000").getString("PASSWORD"));
		assertEquals("13600000000", ProApplication.getUserID());
		assertEquals("abc123", prefs().getString("LOGIN_PASSWORDID", ""));

		// The registration's result carries Refresh "true"; delivering it to the login screen
		// makes that screen finish as well.
		Intent result = shadowOf(reg).getResultIntent();
		assertEquals("true", result.getStringExtra("Refresh"));
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, result);
		assertTrue(login.isFinishing());
	}

	@Test
	public void recoversThePasswordWithTheSmsCode() throws Exception {
		PPSetPassword set = follow(openLogin(), R.id.txt_MMZH, PPSetPassword.class);
		type(set, R.id.input_SJHM, "13800000000");
		assertEquals("验证码已发送！", click(set, R.id.btn_HQYZM, "正在发送验证码..."));
		// Chooses a code sure to differ from the real one: "111111" if the server's code is
		// "000000", otherwise "000000".
		type(set, R.id.input_YZM, "000000".equals(server.store().verifyCodes.get("13800000000")) ? "111111" : "000000");
		type(set, R.id.input_Password1, "newpw1");
		type(set, R.id.input_Password2, "newpw2");
		assertEquals("密码两次输入不一致！", click(set, R.id.btn_Submit));
		type(set, R.id.input_Password2, "newpw1");
		// A wrong code is refused, and the screen stays open.
		assertEquals("验证码不正确！", click(set, R.id.btn_Submit));
		assertFalse(set.isFinishing());
		type(set, R.id.input_YZM, server.store().verifyCodes.get("13800000000"));
		assertEquals("密码设置成功！", click(set, R.id.btn_Submit));
		assertTrue(set.isFinishing());
		// With the correct code, the server's stored password becomes the new one.
		assertEquals("newpw1", server.store().user("13800000000").getString("PASSWORD"));
	}
}
