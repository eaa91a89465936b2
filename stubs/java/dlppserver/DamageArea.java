/*
 * Stand-in for the real dlppserver: damage reports (with photos), their checks, timelines and pages.
 */
package dlppserver;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import static dlppserver.Store.row;

public class DamageArea {
	/** action=getPPDamage[&officeId=] : markers of the reports that have a position */
	static Reply getPPDamage(Request req, Store s) throws Exception {
		String office = req.get("officeId");
		JSONArray rows = new JSONArray();
		for (JSONObject d : s.damages) {
			String dOffice = d.optString("OfficeID", d.optString("OFFICEID"));
			if (!number(d.optString("X")) || !number(d.optString("Y"))
					|| (!office.isEmpty() && !Store.normId(dOffice).equals(Store.normId(office)))) {
				continue;
			}
			String name = d.optString("BHNAME").replace(";", "；");
			rows.put(row("LON", d.optString("X"), "LAT", d.optString("Y"),
					"IsRed", "0".equals(d.optString("STATE")) ? "True" : "False", "ID", d.optString("ID"),
					"BHZT", name, "XFZT", repair(d.optString("XFSTATE")), "DAMADDRESS", address(d),
					"DAMAGETYPE", d.optString("FacType"), "NAME", name, "STATUS", d.optString("STATE"),
					"DAMAGEINFO", address(d)));
		}
		return Reply.rows(rows);
	}

	/** action=getUserDamage&userID=&infotype=&state= : the user's reports in that state (infotype "4" well lids,
	 *  else the others) */
	static Reply getUserDamage(Request req, Store s) throws Exception {
		boolean well = "4".equals(req.get("infotype"));
		JSONArray rows = new JSONArray();
		for (JSONObject d : Store.all(s.damages, "CJR", req.get("userID"))) {
			if (d.optString("STATE").equals(req.get("state")) && "40".equals(d.optString("FacType")) == well) {
				rows.put(row("ID", d.optString("ID"), "NUM", d.optString("DamageNum"), "DAMADDRESS", address(d),
						"TIME", d.optString("TIME")));
			}
		}
		return Reply.rows(rows);
	}

	/** form Damage_CJ: SubmitType "1" citizen case (市民件), else a damage photo / collection */
	static Reply damageCJ(Request req, Store s) throws Exception {
		boolean citizen = "1".equals(req.get("SubmitType"));
		String missing = citizen ? req.missing("ID", "FKUSER", "FKPHONE", "FKPICTURE", "CJR")
				: req.missing("ID", "CJR", "X", "Y", "FacType", "PIC1");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		if (!citizen && (!number(req.get("X")) || !number(req.get("Y")))) {
			return Reply.form(false, "病害位置不正确！");
		}
		if (s.damage(req.get("ID")) != null) {
			return Reply.form(false, "该病害已上报！");
		}
		JSONObject d = report(req, s, "0");
		s.step(d, "上报", "100101", req.get("CJR"), "已上报");
		return Reply.form(true, "上报成功！");
	}

	/** form Damage_CXCJ: a returned damage reported again (DamageID) */
	static Reply damageCXCJ(Request req, Store s) throws Exception {
		String missing = req.missing("ID", "DamageID", "CJR", "PIC1");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		JSONObject d = s.damage(req.get("DamageID"));
		if (d == null) {
			return Reply.form(false, "未找到原病害！");
		}
		for (String key : req.params.keySet()) {
			if (!key.equals("ID")) {
				d.put(key, req.get(key));
			}
		}
		d.put("STATE", "0");
		d.put("BHNAME", damageName(s, d));
		s.step(d, "重新上报", "100101", req.get("CJR"), "已重新上报");
		return Reply.form(true, "上报成功！");
	}

	/** form C_Damage_CJ: SubmitType "0" an inspector's verified collection (HC_DamageID = the checked report),
	 *  "2"/"5" publish / receive a damage (PID) */
	static Reply cDamageCJ(Request req, Store s) throws Exception {
		String type = req.get("SubmitType");
		if (type.equals("2") || type.equals("5")) {
			JSONObject d = s.damage(req.get("PID"));
			if (d == null) {
				return Reply.form(false, "未找到该病害！");
			}
			s.step(d, type.equals("2") ? "发布" : "接收", "100102", req.get("PERSON"), req.get("REMARK"));
			return Reply.form(true, "提交成功！");
		}
		String missing = req.missing("ID", "RoadID", "CJR", "X", "Y", "PIC1");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		if (!number(req.get("X")) || !number(req.get("Y"))) {
			return Reply.form(false, "病害位置不正确！");
		}
		if (s.damage(req.get("ID")) != null) {
			return Reply.form(false, "该病害已上报！");
		}
		JSONObject d = report(req, s, "1");
		s.step(d, "核实上报", "100102", req.get("CJR"), "有效");
		JSONObject checked = s.damage(req.get("HC_DamageID"));
		if (checked != null) {
			checked.put("STATE", "1");
			s.step(checked, "核实", "100102", req.get("CJR"), "有效");
		}
		return Reply.form(true, "上报成功！");
	}

	/** form Damage_HS: a damage checked and found invalid */
	static Reply damageHS(Request req, Store s) throws Exception {
		String missing = req.missing("ID", "PID", "HCType", "USERNAME");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		JSONObject d = s.damage(req.get("PID"));
		if (d == null) {
			return Reply.form(false, "未找到该病害！");
		}
		s.checks.add(new JSONObject(req.params));
		d.put("STATE", "2");
		String sm = req.get("SM").isEmpty() ? "" : "：" + req.get("SM");
		s.step(d, "核实", "100103", req.get("USERNAME"), "无效（" + req.get("HCType") + "）" + sm);
		return Reply.form(true, "核实成功！");
	}

	/** form Damage_SS: an appeal against a damage found invalid (PID); the damage goes to 申诉 */
	static Reply damageSS(Request req, Store s) throws Exception {
		String missing = req.missing("ID", "PID", "SM", "USERNAME");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		JSONObject d = s.damage(req.get("PID"));
		if (d == null) {
			return Reply.form(false, "未找到该病害！");
		}
		d.put("STATE", "3");
		s.step(d, "申诉", "100101", req.get("USERNAME"), req.get("SM"));
		return Reply.form(true, "申诉成功！");
	}

	/** action=checkHS&DamageID= : CheckHS "true" once the damage is checked */
	static Reply checkHS(Request req, Store s) throws Exception {
		JSONObject d = s.damage(req.get("DamageID"));
		if (d == null) {
			return Reply.fail("未找到该病害！");
		}
		return Reply.row(row("CheckHS", "0".equals(d.optString("STATE")) ? "false" : "true"));
	}

	/** action=setRecognizedDegree&DamageID=&UserName=&UserBDLon=&UserBDLat= ("我也发现") */
	static Reply setRecognizedDegree(Request req, Store s) throws Exception {
		JSONObject d = s.damage(req.get("DamageID"));
		if (d == null) {
			return Reply.fail("未找到该病害！");
		}
		String user = req.get("UserName");
		String reason = "";
		if (user.equals(d.optString("CJR"))) {
			reason = "不能确认自己上报的病害！";
		}
		for (JSONObject r : Store.all(s.recognitions, "DAMAGEID", d.optString("ID"))) {
			if (r.optString("USERNAME").equals(user)) {
				reason = "您已确认过该病害！";
			}
		}
		if (!reason.isEmpty()) {
			return Reply.row(row("RecognizeResult", "false", "RecognizeReason", reason, "RecognizeReward", "0"));
		}
		s.recognitions.add(row("DAMAGEID", d.optString("ID"), "USERNAME", user, "UserBDLon", req.get("UserBDLon"),
				"UserBDLat", req.get("UserBDLat"), "TIME", Store.now()));
		s.rewards.add(row("USERID", user, "STYPENAME", "确认病害", "VALUE", "2", "TIME", Store.now(), "IsReward", "1"));
		return Reply.row(row("RecognizeResult", "true", "RecognizeReason", "", "RecognizeReward", "2"));
	}

	/** action=getHSType */
	static Reply getHSType(Request req, Store s) throws Exception {
		return Reply.rows(new JSONArray(s.hsTypes));
	}

	/** action=timelineinfo&damageid= */
	static Reply timelineinfo(Request req, Store s) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject t : Store.all(s.timelines, "DAMAGEID", req.get("damageid"))) {
			JSONObject r = Store.pick(t, "Time", "Type", "Status", "Man", "Result", "ID", "XFSTATE");
			for (String key : new String[] { "Type", "Man", "Result", "ID" }) {
				r.put(key, r.optString(key).replace(",", "，"));
			}
			rows.put(r);
		}
		return Reply.rows(rows);
	}

	/** action=damageunit&DamID= */
	static Reply damageunit(Request req, Store s) throws Exception {
		JSONObject d = s.damage(req.get("DamID"));
		return d == null ? Reply.fail("未找到该病害！") : Reply.rows(new JSONArray());
	}

	/** App/allDetail.jsp, App/jgDetail.jsp ?ID= : a damage's detail page; App/SS_allDetail.jsp ?ID= of a timeline
	 *  step: the step over its damage's page */
	static Reply detailPage(Request req, Store s) throws Exception {
		JSONObject step = Store.find(s.timelines, "ID", req.get("ID"));
		JSONObject d = s.damage(step == null ? req.get("ID") : step.optString("DAMAGEID"));
		if (d == null) {
			return Reply.html("病害不存在", "<p>未找到该病害。</p>");
		}
		String[][] fields = { { "病害", "BHNAME" }, { "位置", null }, { "数量", "DamageNum" }, { "说明", "BZ" },
				{ "上报人", "CJR" }, { "上报时间", "TIME" } };
		StringBuilder body = new StringBuilder(step == null ? "" : "<p>" + Reply.esc(step.optString("Type") + " "
				+ step.optString("Time") + " " + step.optString("Man") + " " + step.optString("Result")) + "</p>");
		body.append("<table>");
		for (String[] f : fields) {
			String v = f[1] == null ? address(d) : d.optString(f[1]);
			body.append("<tr><td>").append(f[0]).append("</td><td>").append(Reply.esc(v)).append("</td></tr>");
		}
		body.append("<tr><td>状态</td><td>").append(state(d.optString("STATE"))).append("</td></tr>");
		body.append("<tr><td>修复</td><td>").append(repair(d.optString("XFSTATE"))).append("</td></tr></table>");
		for (int n = 1; n <= 3; n++) {
			if (!picture(d, n).isEmpty()) {
				body.append("<img src=\"/dlppserver/upload/").append(Store.normId(d.optString("ID"))).append('_')
						.append(n).append(".jpg\"/>");
			}
		}
		return Reply.html("病害详细信息", body.toString());
	}

	/** upload/<ID>_<n>.jpg : photo n of a report */
	static Reply photo(Request req, Store s) throws Exception {
		String name = req.page.replace(".jpg", "");
		int u = name.lastIndexOf('_');
		JSONObject d = u < 0 ? null : s.damage(name.substring(0, u));
		String pic = "";
		if (d != null) {
			try {
				pic = picture(d, Integer.parseInt(name.substring(u + 1)));
			} catch (NumberFormatException e) {
				pic = "";
			}
		}
		if (pic.isEmpty()) {
			return Reply.notFound("没有该图片");
		}
		return new Reply(200, "image/jpeg", Base64.getMimeDecoder().decode(pic));
	}

	/** stores a posted report with its state */
	private static JSONObject report(Request req, Store s, String state) throws Exception {
		JSONObject d = new JSONObject(req.params);
		d.put("ID", req.get("ID"));
		d.put("STATE", state);
		d.put("XFSTATE", "100201");
		d.put("TIME", Store.now());
		d.put("BHNAME", damageName(s, d));
		s.damages.add(d);
		return d;
	}

	private static String picture(JSONObject d, int n) {
		String pic = d.optString("PIC" + n);
		return pic.isEmpty() && n == 1 ? d.optString("FKPICTURE") : pic;
	}

	/** name of the report's damage type (code lists), else by facility */
	private static String damageName(Store s, JSONObject d) {
		JSONObject code = Store.find(s.codes, "CODE", d.optString("DamageType"));
		if (code != null) {
			return code.optString("NAME");
		}
		if (!d.optString("FKPICTURE").isEmpty()) {
			return "市民件";
		}
		return "40".equals(d.optString("FacType")) ? "井盖病害" : "道路病害";
	}

	private static String address(JSONObject d) {
		for (String key : new String[] { "ROADINFO", "DamageLocation", "RoadName" }) {
			if (!d.optString(key).isEmpty()) {
				return d.optString(key).replace(";", "；");
			}
		}
		return "";
	}

	private static String state(String state) {
		switch (state) {
		case "0": return "待审核";
		case "1": return "有效";
		case "2": return "无效";
		case "3": return "申诉";
		default: return state;
		}
	}

	private static String repair(String xfstate) {
		return "100202".equals(xfstate) ? "已修复" : "100203".equals(xfstate) ? "已列入修复计划" : "未修复";
	}

	static boolean number(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
