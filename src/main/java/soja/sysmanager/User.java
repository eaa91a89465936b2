/*
 * Contract for a user account. It covers identity, name and password changes, unit membership,
 * permission, assigned systems, key-value properties, flags for anonymous, root-unit and system
 * users, and login time. Changes, and access to unit, permission and properties, may throw
 * UnauthorizedException.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 用户
 */
public interface User extends Serializable {
	/**
	 * 用户的唯一Id
	 */
	String getUserId();

	String getUserName();

	void setUserName(String userName) throws UnauthorizedException;

	void setPassword(String password) throws UnauthorizedException;

	/**
	 * 用户所在的单位
	 */
	Office getOffice() throws UnauthorizedException;

	void setOffice(Office office) throws UnauthorizedException;

	Permission getPermission() throws UnauthorizedException;

	void setPermission(Permission permission) throws UnauthorizedException;

	/**
	 * 是否是匿名用户
	 */
	boolean isAnonymous();

	/**
	 * 用户对应的系统Id列表
	 */
	List getSystemIds();

	boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException;

	boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException;

	/**
	 * 判断用户是否相同
	 */
	boolean equals(User otherUser);

	Properties getUserProperties() throws UnauthorizedException;

	String getUserProperty(String key) throws UnauthorizedException;

	void setUserProperty(String key, String value) throws UnauthorizedException;

	/**
	 * 是否是顶级单位的用户
	 */
	boolean isRootUser();

	/**
	 * 是否具有系统权限
	 */
	boolean isSystemUser();

	/**
	 * 登录时间
	 */
	Date getLoginTime();
}
