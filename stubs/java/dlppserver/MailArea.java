/*
 * Stand-in for the real dlppserver: the user's mailbox.
 */
package dlppserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailArea {
	/** action=getUserEmail&userID= */
	static Reply getUserEmail(Request req, Store s) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject m : Store.all(s.mails, "USERID", req.get("userID", "userId"))) {
			rows.put(Store.pick(m, "ID", "TITLE", "TIME", "STATE", "CONTENT"));
		}
		return Reply.rows(rows);
	}

	/** action=setUserEmailState&ID= : marks the mail read */
	static Reply setUserEmailState(Request req, Store s) throws Exception {
		JSONObject mail = Store.find(s.mails, "ID", req.get("ID"));
		if (mail == null) {
			return Reply.fail("未找到该邮件！");
		}
		mail.put("STATE", "1");
		return Reply.rows(new JSONArray());
	}

	/** action=deleteUserEmail&ID= */
	static Reply deleteUserEmail(Request req, Store s) throws Exception {
		JSONObject mail = Store.find(s.mails, "ID", req.get("ID"));
		if (mail == null) {
			return Reply.fail("未找到该邮件！");
		}
		s.mails.remove(mail);
		return Reply.rows(new JSONArray());
	}

	/** APP/emailDetail.jsp?keyValue=<ID> */
	static Reply emailDetail(Request req, Store s) throws Exception {
		JSONObject mail = Store.find(s.mails, "ID", req.get("keyValue"));
		if (mail == null) {
			return Reply.html("邮件", "<p>未找到该邮件。</p>");
		}
		return Reply.html(mail.optString("TITLE"), "<h3>" + Reply.esc(mail.optString("TITLE")) + "</h3><p>"
				+ Reply.esc(mail.optString("TIME")) + "</p><p>" + Reply.esc(mail.optString("CONTENT")) + "</p>");
	}
}
