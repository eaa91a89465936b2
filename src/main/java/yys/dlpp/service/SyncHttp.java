/*
 * Sends GET requests to a server address that is set at run time. httpGet encodes the query with
 * encodeQuery, openConnection rewrites the URL's scheme, host and port through getServerUrl and
 * sets timeouts, and readResponse returns the body as UTF-8 text. The address is static state
 * shared by every caller, so setServerAddress must run before any URL is built; until then
 * getServerUrl throws and no connection opens.
 */
package yys.dlpp.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求：GET url?params，返回响应内容。
 * 代码中的服务器地址（scheme://host:port）一律换成设置 server_address 的地址，
 * 由 ProApplication 启动时通过 setServerAddress 读入；未设置时不发出任何请求。
 */
public class SyncHttp {
	/**
	 * Shared by all instances and threads; null or empty counts as unset.
	 */
	private static String g_ServerAddress = null;
	private static final String HEX = "0123456789ABCDEF";

	public static void setServerAddress(String address) {
		g_ServerAddress = address;
	}

	/** 把url的scheme://host:port换成设置的服务器地址，路径和参数不变 */
	public static String getServerUrl(String url) throws Exception {
		if (g_ServerAddress == null || g_ServerAddress.equals("")) {
			throw new Exception("服务器地址未设置");
		}
		int li_start = url.indexOf("://");
		if (li_start < 0) {
			throw new Exception("无效地址：" + url);
		}
		int li_path = url.indexOf('/', li_start + 3);
		String ls_address = g_ServerAddress.endsWith("/") ? g_ServerAddress
				.substring(0, g_ServerAddress.length() - 1) : g_ServerAddress;
		return li_path < 0 ? ls_address : ls_address + url.substring(li_path);
	}

	/**
	 * 对查询串中未编码的字符做UTF-8百分号编码；已编码的%XX、'+'以及分隔符'&'、'='保持原样，
	 * 所以调用者已编码的值不会被重复编码。
	 */
	public static String encodeQuery(String params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length(); i++) {
			char c = params.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.~&=+".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c == '%' && i + 2 < params.length()
					&& HEX.indexOf(Character.toUpperCase(params.charAt(i + 1))) >= 0
					&& HEX.indexOf(Character.toUpperCase(params.charAt(i + 2))) >= 0) {
				sb.append(c);
			} else {
				// A high surrogate is taken together with the next char so that a surrogate pair
				// is encoded as one code point; for example 'é' becomes %C3%A9. Afterwards i moves
				// to the last char consumed.
				int li_end = Character.isHighSurrogate(c) && i + 1 < params.length() ? i + 2 : i + 1;
				for (byte b : params.substring(i, li_end).getBytes("UTF-8")) {
					sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
				}
				i = li_end - 1;
			}
		}
		return sb.toString();
	}

	/** 读取连接的响应；状态码不是200时抛出异常 */
	public static String readResponse(HttpURLConnection conn) throws Exception {
		int li_code = conn.getResponseCode();
		if (li_code != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + li_code);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** 打开到设置的服务器的连接 */
	public static HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	public String httpGet(String url, String params) throws Exception {
		String ls_url = url;
		if (params != null && !params.equals("")) {
			ls_url = url + "?" + encodeQuery(params);
		}
		HttpURLConnection conn = openConnection(ls_url);
		try {
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} finally {
			// disconnect runs even when readResponse throws on a non-200 status.
			conn.disconnect();
		}
	}
}
