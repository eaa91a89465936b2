/*
 * Stand-in for the real dlppserver: one request's parameters (query and form fields, decoded).
 */
package dlppserver;

import java.net.URLDecoder;
import java.util.Map;

public class Request {
	public final String path;
	public final String page;
	/** host:port the client called, for links back to this server */
	public final String host;
	public final Map<String, String> params;

	Request(String path, String page, String host, Map<String, String> params) {
		this.path = path;
		this.page = page;
		this.host = host;
		this.params = params;
	}

	static void parse(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** the parameter, "" when missing */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** the first of the names that is present (the app spells some keys two ways) */
	public String get(String name, String other) {
		return params.containsKey(name) ? get(name) : get(other);
	}

	/** the first of the names whose value is empty, or null when all are filled */
	public String missing(String... names) {
		for (String name : names) {
			if (get(name).trim().isEmpty()) {
				return name;
			}
		}
		return null;
	}
}
