/*
 * Contract for named string properties attached to a unit or a user. It can read one property by
 * name, read all of them as Properties, set one, set every property whose name starts with a
 * prefix to one value, and delete them all. The unit methods and the user methods mirror each
 * other.
 */
package soja.sysmanager;

import java.util.Properties;

import soja.base.UnauthorizedException;

/**
 * 单位和用户的属性管理器
 */
public interface PropertiesManager {
	String getOfficeProperty(Office office, String name) throws UnauthorizedException;

	Properties getOfficeProperties(Office office) throws UnauthorizedException;

	void setOfficeProperty(Office office, String name, String value) throws UnauthorizedException;

	/**
	 * 设置名称以 nameLike 开头的全部属性
	 */
	void setOfficeProperties(Office office, String nameLike, String value) throws UnauthorizedException;

	void deleteOfficeProperties(Office office) throws UnauthorizedException;

	String getUserProperty(User user, String name) throws UnauthorizedException;

	Properties getUserProperties(User user) throws UnauthorizedException;

	void setUserProperty(User user, String name, String value) throws UnauthorizedException;

	/**
	 * 设置名称以 nameLike 开头的全部属性
	 */
	void setUserProperties(User user, String nameLike, String value) throws UnauthorizedException;

	void deleteUserProperties(User user) throws UnauthorizedException;
}
