/*
 * Sends one url-encoded form by POST through a connection from SyncHttp, then parses the JSON
 * reply into success and message fields for the getters. The boolean return only tells whether the
 * HTTP exchange worked; callers then check getResultSuccess, as PPAppeal does.
 */
package yys.dlpp.business;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import yys.dlpp.service.SyncHttp;

/**
 * 表单提交：POST application/x-www-form-urlencoded 到 MainProcessForm，
 * 服务器返回 {"result":"true","msg":"..."}。
 */
public class SubmitService {
	/**
	 * These fields are not reset at the start of a call, so use a new instance per submission to
	 * avoid reading an earlier reply.
	 */
	private String g_ResponseResult = "";
	private boolean g_ResultSuccess = false;
	private String g_ResultMsg = "";

	/** 提交表单，HTTP交换成功（状态200）时返回true */
	public boolean sendHttpClientPOSTRequest(String url, Map<String, String> params) {
		if (params == null) {
			return false;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Null values are sent as empty fields, e.g. key=, rather than reaching the
				// encoder.
				String ls_value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(ls_value, "UTF-8"));
			}
			byte[] data = sb.toString().getBytes("UTF-8");
			HttpURLConnection conn = SyncHttp.openConnection(url);
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Length is the byte count of the encoded body, which is all ASCII after
				// URLEncoder.
				conn.setFixedLengthStreamingMode(data.length);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
				g_ResponseResult = SyncHttp.readResponse(conn);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e("yys.dlpp", "SubmitService " + url + ": " + e.toString());
			return false;
		}
		// A reply that is not valid JSON is logged but the method still returns true, with success
		// left false.
		try {
			JSONObject jso = new JSONObject(g_ResponseResult);
			g_ResultSuccess = "true".equals(jso.optString("result"));
			g_ResultMsg = jso.optString("msg", "");
		} catch (Exception e) {
			Log.e("yys.dlpp", "SubmitService result: " + e.toString());
		}
		return true;
	}

	public String getResponseResult() {
		return g_ResponseResult;
	}

	public boolean getResultSuccess() {
		return g_ResultSuccess;
	}

	public String getResultMsg() {
		return g_ResultMsg;
	}
}
