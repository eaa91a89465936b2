/*
 * Stand-in for the real dlppserver: the app's start (version check, agreement page), hotline, feedback.
 */
package dlppserver;

import org.json.JSONObject;

import static dlppserver.Store.row;

public class AppArea {
	/** action=checkversion&userID=&pwd= : version and the saved login's state */
	static Reply checkversion(Request req, Store s) throws Exception {
		JSONObject user = s.user(req.get("userID"));
		boolean ok = user != null && user.optString("PASSWORD").equals(req.get("pwd"));
		return Reply.row(row("ServerVersion", String.valueOf(s.serverVersion),
				"UserLoginState", ok ? "true" : "false",
				"AppDownloadAddress", "http://" + req.host + "/dlppserver/mainprocess/app/client.apk",
				"IsInspector", ok ? user.optString("ISINSPECTOR") : "false",
				"Rights", ok ? user.optString("RIGHTS") : "",
				"Office", ok ? user.optString("OFFICEID") : "",
				"UserState", ok ? user.optString("USERSTATE") : ""));
	}

	/** action=getpublichotline : {"ret":0,"data":{"PublicHotline":..}} */
	static Reply getpublichotline(Request req, Store s) throws Exception {
		return Reply.json(new JSONObject().put("ret", 0).put("data", row("PublicHotline", s.publicHotline)));
	}

	/** form feedBack: ID, fkInfo, userID */
	static Reply feedBack(Request req, Store s) throws Exception {
		String missing = req.missing("ID", "fkInfo", "userID");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		s.feedbacks.add(row("ID", req.get("ID"), "fkInfo", req.get("fkInfo"), "userID", req.get("userID"),
				"TIME", Store.now()));
		return Reply.form(true, "反馈成功！");
	}

	/** RulesPreview.jsp?keyValue= : the agreement / rules page of that key */
	static Reply rulesPreview(Request req, Store s) throws Exception {
		JSONObject rule = s.rules.get(Store.normId(req.get("keyValue")));
		if (rule == null) {
			return Reply.html("未找到", "<p>未找到该页面。</p>");
		}
		StringBuilder body = new StringBuilder("<h3>" + Reply.esc(rule.optString("TITLE")) + "</h3>");
		for (String line : rule.optString("TEXT").split("\n")) {
			body.append("<p>").append(Reply.esc(line)).append("</p>");
		}
		return Reply.html(rule.optString("TITLE"), body.toString());
	}
}
