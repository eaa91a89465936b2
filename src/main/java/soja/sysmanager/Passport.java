package soja.sysmanager;

import java.io.Serializable;

/**
 * 通行证: 登录 (用户认证) 的结果
 */
public interface Passport extends Serializable {
	User getUser();

	String getProcessId();

	String getSessionId();

	/**
	 * 加密的通行证字符串, 当天可以用它重新登录 (如保存在 cookie 中)
	 */
	String getKeyStr();

	SysManagerFactory getSysManagerFactory();
}
