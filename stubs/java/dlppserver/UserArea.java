/*
 * Stand-in for the real dlppserver: accounts (login, registration with SMS code, passwords, profile).
 */
package dlppserver;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import static dlppserver.Store.row;

public class UserArea {
	private static final Random RANDOM = new Random();
	/** userInfo save: itemId -> field */
	private static final String[] ITEMS = { "", "NICKNAME", "ACCOUNT", "TEL", "EMAIL", "ADDRESS", "REMARK" };

	/** GET mainprocess?action=login&userID=&pwd= */
	static Reply login(Request req, Store s) throws Exception {
		JSONObject user = s.user(req.get("userID"));
		boolean ok = user != null && user.optString("PASSWORD").equals(req.get("pwd"));
		JSONObject data = row("userID", req.get("userID"), "password", ok ? user.optString("PASSWORD") : "",
				"officeID", ok ? user.optString("OFFICEID") : "", "loginState", ok ? "true" : "false",
				"userState", ok ? user.optString("USERSTATE") : "", "isInspector", ok ? user.optString("ISINSPECTOR") : "false",
				"Rights", ok ? user.optString("RIGHTS") : "");
		return Reply.json(new JSONObject().put("ret", 0).put("logininfo", ok ? "登录成功" : "用户名或密码错误！")
				.put("data", data));
	}

	/** action=getVerifycode&phoneNum= : keeps a new code for the phone (the SMS itself is only printed) */
	static Reply getVerifycode(Request req, Store s) throws Exception {
		String phone = req.get("phoneNum");
		if (!phone.matches("\\d{11}")) {
			return Reply.fail("手机号码格式不正确！");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.verifyCodes.put(phone, code);
		System.out.println("dlppserver: SMS to " + phone + ": 验证码 " + code);
		return Reply.rows(new JSONArray());
	}

	/** form User_registered: NICKNAME, USERNAME, VerifyCode, PASSWORD */
	static Reply registered(Request req, Store s) throws Exception {
		String missing = req.missing("NICKNAME", "USERNAME", "VerifyCode", "PASSWORD");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		String phone = req.get("USERNAME");
		if (!phone.matches("\\d{11}")) {
			return Reply.form(false, "手机号码格式不正确！");
		}
		if (s.user(phone) != null) {
			return Reply.form(false, "该手机号已注册！");
		}
		if (!req.get("VerifyCode").equals(s.verifyCodes.get(phone))) {
			return Reply.form(false, "验证码不正确！");
		}
		s.verifyCodes.remove(phone);
		s.users.add(row("USERID", phone, "PASSWORD", req.get("PASSWORD"), "ID", Store.newGuid(),
				"NICKNAME", req.get("NICKNAME"), "NAME", "", "SEX", "", "TEL", phone, "OFFTEL", "", "EMAIL", "",
				"ADDRESS", "", "REMARK", "", "ACCOUNT", "", "OFFICEID", "",
				"RIGHTS", "<城区巡视></城区巡视><郊区巡视></郊区巡视><采集类型>路害拍拍,市民件</采集类型>",
				"ISINSPECTOR", "false", "USERSTATE", "100401",
				"WTXREWARD", "0.00", "KTXREWARD", "0.00", "YTXREWARD", "0.00"));
		return Reply.form(true, "注册成功！");
	}

	/** action=setPassword&phoneNum=&VerifyCode=&Password= */
	static Reply setPassword(Request req, Store s) throws Exception {
		String phone = req.get("phoneNum");
		JSONObject user = s.user(phone);
		String info;
		if (user == null) {
			info = "该手机号未注册！";
		} else if (req.get("VerifyCode").isEmpty() || !req.get("VerifyCode").equals(s.verifyCodes.get(phone))) {
			info = "验证码不正确！";
		} else if (req.get("Password").isEmpty()) {
			info = "密码不能为空！";
		} else {
			s.verifyCodes.remove(phone);
			user.put("PASSWORD", req.get("Password"));
			return Reply.row(row("SetPasswordState", "true", "SetPasswordInfo", "密码设置成功！"));
		}
		return Reply.row(row("SetPasswordState", "false", "SetPasswordInfo", info));
	}

	/** action=passwordModify&userID=&password=&oldPassword= : [] = changed, a row = old password wrong */
	static Reply passwordModify(Request req, Store s) throws Exception {
		JSONObject user = s.user(req.get("userID"));
		if (user == null || !user.optString("PASSWORD").equals(req.get("oldPassword")) || req.get("password").isEmpty()) {
			return Reply.row(row("Info", "旧密码不正确！"));
		}
		user.put("PASSWORD", req.get("password"));
		return Reply.rows(new JSONArray());
	}

	/** action=userInfo&userId=<login id> loads; with itemId=1..6&saveInfo= saves (userId = record ID) */
	static Reply userInfo(Request req, Store s) throws Exception {
		if (req.params.containsKey("itemId")) {
			JSONObject user = Store.find(s.users, "ID", req.get("userId"));
			int item;
			try {
				item = Integer.parseInt(req.get("itemId"));
			} catch (NumberFormatException e) {
				item = 0;
			}
			if (user == null || item < 1 || item >= ITEMS.length) {
				return Reply.rows("信息修改失败！", new JSONArray());
			}
			user.put(ITEMS[item], req.get("saveInfo"));
			return Reply.rows("信息修改成功！", new JSONArray());
		}
		JSONObject user = s.user(req.get("userId"));
		if (user == null) {
			return Reply.rows(new JSONArray());
		}
		return Reply.row(Store.pick(user, "ID", "NICKNAME", "ACCOUNT", "TEL", "EMAIL", "ADDRESS", "REMARK",
				"NAME", "SEX", "OFFTEL"));
	}
}
