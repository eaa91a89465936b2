/*
 * Each instance holds the result of the single request made when it was built; the getters only
 * read that stored result.
 */
package yys.dlpp.business;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.service.SyncHttp;
import yys.util.UrlUtil;

/**
 * 与服务器交互：构造时同步发出 GET LOAD_DATA_URL?params（须在工作线程中创建），
 * 服务器返回 {"ret":0,"msg":"","data":[...]}。
 */
public class ServiceInteractions {
	private boolean g_Success = false;
	private JSONArray g_JsonArray = new JSONArray();
	private String g_MsgInfo = "";

	public ServiceInteractions(String params) {
		try {
			String ls_result = new SyncHttp().httpGet(UrlUtil.LOAD_DATA_URL, params);
			JSONObject jso = new JSONObject(ls_result);
			// msg and data are read before ret, so a reply without ret still leaves them set while
			// success stays false.
			g_MsgInfo = jso.optString("msg", "");
			JSONArray data = jso.optJSONArray("data");
			if (data != null) {
				g_JsonArray = data;
			}
			g_Success = jso.getInt("ret") == 0;
		} catch (Exception e) {
			// A network, parsing or missing-ret failure ends here with success false; the data
			// array stays empty unless data was already read.
			g_Success = false;
			Log.e("yys.dlpp", "ServiceInteractions(" + params + "): " + e.toString());
		}
	}

	public boolean getSuccess() {
		return g_Success;
	}

	public JSONArray getJsonArray() {
		return g_JsonArray;
	}

	public String getMsgInfo() {
		return g_MsgInfo;
	}
}
