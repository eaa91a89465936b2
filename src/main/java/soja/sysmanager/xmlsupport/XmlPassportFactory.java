/*
 * Builds Passport objects for the XML-backed setup in three ways: an anonymous passport, a
 * passport checked against the configured user, or one rebuilt from an encrypted key string. The
 * key path decrypts the string, reads userId, password and sessionId from it, and hands off to one
 * of the other two methods. Every passport gets the caller's sessionId and a null
 * SysManagerFactory.
 */
package soja.sysmanager.xmlsupport;

import javax.naming.Context;
import javax.servlet.http.HttpServletRequest;

import soja.base.DateUtils;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.security.DES;
import soja.sysmanager.Passport;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SystemInfo;

public class XmlPassportFactory extends PassportFactory {
	
	//创建匿名用户登录验证信息
	protected Passport createAnonymousPassport(Context jndiContext,
			HttpServletRequest servletRequest, SystemInfo systemInfo, String processId, String sessionId)
			throws UnauthorizedException {
		// The same marker serves as both user id and password; the key-string path recognises that
		// id, ignoring case, and routes back here.
		XmlPassportImpl xmlPassport = new XmlPassportImpl("@AU@", "@AU@");
		xmlPassport.setSessionId(sessionId);
		xmlPassport.setSysManagerFactory(null);
		// The no-argument XmlUser constructor throws UnauthorizedException when the config file is
		// missing, and that exception reaches the caller.
		XmlUser xmlUser = new XmlUser();
		xmlPassport.setUser(xmlUser);
		return (Passport)xmlPassport;
	}

	//验证用户信息，并返回验证信息
	protected Passport createPassport(Context jndiContext,
			HttpServletRequest servletRequest, SystemInfo systemInfo, String userId, String password,
			String processId, String sessionId)
			throws UnauthorizedException {
		XmlPassportImpl xmlPassport = new XmlPassportImpl(userId, password);
		xmlPassport.setSessionId(sessionId);
		xmlPassport.setSysManagerFactory(null);
		// The credential check happens inside this constructor; a mismatch throws
		// UnauthorizedException, so no passport is returned.
		XmlUser xmlUser = new XmlUser(userId, password);
		xmlPassport.setUser(xmlUser);
		return (Passport)xmlPassport;
	}
	
	//根据key查询用户信息
	protected Passport createPassport(Context jndiContext,
			HttpServletRequest servletRequest, SystemInfo systemInfo, String keyStr, String processId,
			String sessionId) throws UnauthorizedException {
		Passport passport = null;
		if (keyStr == null) {
			return null;
		}
		String strResult = null;
		try {
			DES des = new DES();		//DES加密方式
			// The key comes from DateUtils.getToday() in the same way as in
			// XmlPassportImpl.getKeyStr, so decryption works only while that value is unchanged;
			// any decoding or decryption exception gives null.
			des.setKey(StringUtils.left(DateUtils.getToday(), 10));
			strResult = des.decrypt(StringUtils.toNormalString(keyStr));
		}
		catch (Exception ee) {
			return null;
		}
		String userId = StringUtils.getKeyValue(strResult, "userId");
		String password = StringUtils.getKeyValue(strResult, "password");
		String sessionKeyStr = StringUtils.getKeyValue(strResult, "sessionId");
		// The session id stored in the key must equal the current one, so a key from another
		// session yields null.
		if (!StringUtils.equals(sessionId, sessionKeyStr)) {
			return null;
		}
		if (StringUtils.equalsIgnoreCase(userId, "@AU@")) {
			passport = createAnonymousPassport(jndiContext, servletRequest, systemInfo, processId, sessionId);
		}
		else {
			// A key that decrypts but has no userId gives null instead of a passport for an empty
			// user.
			if (StringUtils.isEmpty(userId)) {
				return null;
			}
			passport = createPassport(jndiContext, servletRequest, systemInfo, userId, password, processId, sessionId);
		}
		return passport;
	}

}
