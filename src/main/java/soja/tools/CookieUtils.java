/*
 * Reads, sets and clears servlet cookies. Clearing sends an empty, zero-age cookie on path "/",
 * and only when the request carried a cookie with that name.
 */
package soja.tools;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 工具
 */
public final class CookieUtils {

	private CookieUtils() {
	}

	/**
	 * @return cookie 的值, 没有时为 null
	 */
	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// getCookies returns null when the request has no cookies, so the loop checks for that. If
		// several cookies share the name, the first one wins.
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (cookies[i].getName().equals(name)) return cookies[i].getValue();
		}
		return null;
	}

	/**
	 * @param maxAge 有效秒数, 0 为删除
	 */
	public static void sendCookie(HttpServletResponse response, String name, String value, int maxAge, String path) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(maxAge);
		cookie.setPath(path);
		response.addCookie(cookie);
	}

	/**
	 * 删除请求中带来的 cookie
	 */
	public static void clearCookie(HttpServletRequest request, HttpServletResponse response, String name) {
		if (getCookieValue(request, name) != null) sendCookie(response, name, "", 0, "/");
	}
}
