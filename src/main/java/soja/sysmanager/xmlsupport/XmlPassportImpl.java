/*
 * Holds one login's user id, password, session id, user and manager factory, and can pack the
 * credentials into an encrypted key string that XmlPassportFactory turns back into a passport.
 * Only id and password come through the constructor. setSessionId must run before getKeyStr, or
 * the session stored in the key will not match on decoding.
 */
package soja.sysmanager.xmlsupport;

import java.util.Date;

import soja.base.DateUtils;
import soja.base.StringUtils;
import soja.security.DES;
import soja.sysmanager.Passport;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

public class XmlPassportImpl implements Passport {
	private static final long serialVersionUID = -2211586788592279975L;
	
	private String userId;		//用户id
	private String password;	//验证用户id的符合条件的密码
	private String sessionId;	//无法获得sessionId, 为处理参数传入
	private SysManagerFactory sysManagerFactory;
	private User user;	//用户信息
	

	public XmlPassportImpl(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

//将用户id、密码、sessionId和时间组成key串，DES加密后返回
	public String getKeyStr() {
		String result = null;
		try {
			String keyStr = "";
			keyStr = StringUtils.setKeyValue(keyStr, "userId", userId);
			keyStr = StringUtils.setKeyValue(keyStr, "password", password);
			keyStr = StringUtils.setKeyValue(keyStr, "sessionId", sessionId);
			// The time entry goes into the key, but the factory's decoding reads only userId,
			// password and sessionId.
			keyStr = StringUtils.setKeyValue(keyStr, "time", String.valueOf(new Date().getTime()));
			DES des = new DES();								//处理后, 进行一次DES加密
			des.setKey(StringUtils.left(DateUtils.getToday(), 10));
			// Any exception while building or encrypting the key is swallowed, and the method then
			// returns null.
			result = StringUtils.toUnicodeString(des.encrypt(keyStr));
		}
		catch (Exception ex) {
		}
		return result;
	}

	public String getProcessId() {
		return null;
	}

	public String getSessionId() {
		return sessionId;
	}

	public SysManagerFactory getSysManagerFactory() {
		return sysManagerFactory;
	}

	public User getUser() {
		return user;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setSysManagerFactory(SysManagerFactory sysManagerFactory) {
		this.sysManagerFactory = sysManagerFactory;
	}
	
	public void setUser(User user){
		this.user=user;
	}

}
