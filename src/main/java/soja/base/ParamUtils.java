/*
 * Reads one request parameter through HttpServletRequest.getParameter, which returns the first
 * value when the name repeats.
 */
package soja.base;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数工具
 */
public final class ParamUtils {

	private ParamUtils() {
	}

	/**
	 * @return 参数值, 没有该参数时为 null
	 */
	public static String getParameter(HttpServletRequest request, String name) {
		return request.getParameter(name);
	}
}
