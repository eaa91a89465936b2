/*
 * Stand-in for the real dlppserver: the reply shapes the app reads.
 */
package dlppserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reply {
	public final int status;
	public final String type;
	public final byte[] body;

	Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	static Reply text(int status, String type, String body) {
		try {
			return new Reply(status, type, body.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Reply json(JSONObject jso) {
		return text(200, "application/json; charset=UTF-8", jso.toString());
	}

	/** ServiceInteractions envelope: {"ret":0,"msg":msg,"data":rows} */
	static Reply rows(String msg, JSONArray rows) throws Exception {
		return json(new JSONObject().put("ret", 0).put("msg", msg).put("data", rows));
	}

	static Reply rows(JSONArray rows) throws Exception {
		return rows("", rows);
	}

	static Reply row(JSONObject row) throws Exception {
		return rows(new JSONArray().put(row));
	}

	/** a refused request: ret 1 (the app shows its network/server error) */
	static Reply fail(String msg) throws Exception {
		return json(new JSONObject().put("ret", 1).put("msg", msg).put("data", new JSONArray()));
	}

	/** MainProcessForm answer: {"result":"true"|"false","msg":msg} */
	static Reply form(boolean ok, String msg) throws Exception {
		return json(new JSONObject().put("result", ok ? "true" : "false").put("msg", msg));
	}

	static Reply html(String title, String body) {
		return text(200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>");
	}

	static Reply notFound(String msg) throws Exception {
		return text(404, "application/json; charset=UTF-8",
				new JSONObject().put("ret", 1).put("result", "false").put("msg", msg).toString());
	}

	static Reply error(String msg) {
		return text(500, "text/plain; charset=UTF-8", msg);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
