/*
 * Expands @@name@@ placeholders in a text. refreshData finds each placeholder, and getValue looks
 * its name up first in the authorization and then in the request parameters.
 */
package soja.sysmanager;

import javax.servlet.http.HttpServletRequest;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;

/**
 * 替换文本中的 @@名称@@: UserId, UserName, OfficeId, OfficeCode, OfficeName, SystemId, SystemName
 * (不分大小写) 取认证的用户、单位和系统, 其他名称取请求的同名参数, 都没有时为空。
 */
public class SysManagerData {

	public String refreshData(String text, Authorization authorization, HttpServletRequest request) {
		if (text == null) return null;
		StringBuffer result = new StringBuffer();
		int start = 0, i, j;
		while ((i = text.indexOf("@@", start)) >= 0 && (j = text.indexOf("@@", i + 2)) >= 0) {
			result.append(text, start, i);
			result.append(StringUtils.nullToString(getValue(text.substring(i + 2, j), authorization, request)));
			start = j + 2;
		}
		return result.append(text.substring(start)).toString();
	}

	/**
	 * Authorization values take precedence over request parameters with the same name. Office
	 * names resolve only when the user has an office. If getOffice throws UnauthorizedException,
	 * the name falls through to the request parameter, and with no request the value is null.
	 */
	private String getValue(String name, Authorization authorization, HttpServletRequest request) {
		if (authorization != null) {
			User user = authorization.getUser();
			if (StringUtils.equalsIgnoreCase(name, "SystemId")) return authorization.getSystemId();
			if (StringUtils.equalsIgnoreCase(name, "SystemName")) return authorization.getSystemName();
			if (StringUtils.equalsIgnoreCase(name, "UserId")) return user.getUserId();
			if (StringUtils.equalsIgnoreCase(name, "UserName")) return user.getUserName();
			try {
				Office office = user.getOffice();
				if (office != null) {
					if (StringUtils.equalsIgnoreCase(name, "OfficeId")) return office.getOfficeId();
					if (StringUtils.equalsIgnoreCase(name, "OfficeCode")) return office.getOfficeCode();
					if (StringUtils.equalsIgnoreCase(name, "OfficeName")) return office.getOfficeName();
				}
			} catch (UnauthorizedException e) {
			}
		}
		return request == null ? null : request.getParameter(name);
	}
}
