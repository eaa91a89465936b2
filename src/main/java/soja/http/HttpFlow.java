/*
 * Lets a page flow be stored as a session attribute and expire. clearInvalidHttpFlows walks the
 * session and removes each HttpFlow whose valid date has passed.
 */
package soja.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 页面流程: 放在 session 中, 跨越几个请求的处理过程, 到有效期后无效
 */
public class HttpFlow implements Serializable {
	private static final long serialVersionUID = 2206466512466398816L;

	/**
	 * A null date means the flow never expires.
	 */
	private Date validDate;

	public HttpFlow(Date validDate) {
		this.validDate = validDate;
	}

	public boolean isValid() {
		// A flow stops being valid once the current time reaches validDate.
		return validDate == null || validDate.after(new Date());
	}

	/**
	 * 清除 session 中已经无效的页面流程
	 */
	public static void clearInvalidHttpFlows(HttpServletRequest request) {
		// getSession(false) does not create a session, so with no request or no session there is
		// nothing to clean.
		HttpSession session = request == null ? null : request.getSession(false);
		if (session == null)
			return;
		// Names are collected first and removed after the loop, so the attribute enumeration is
		// not changed while it is being walked.
		List<String> invalidNames = new ArrayList<String>();
		Enumeration names = session.getAttributeNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object value = session.getAttribute(name);
			if (value instanceof HttpFlow && !((HttpFlow) value).isValid())
				invalidNames.add(name);
		}
		for (String name : invalidNames)
			session.removeAttribute(name);
	}
}
