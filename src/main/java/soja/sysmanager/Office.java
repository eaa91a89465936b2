/*
 * Contract for an organizational unit: its identity and names, its level and place in the
 * hierarchy (parent, all or direct subunits, containment), the assignment of users and systems to
 * it, and per-unit key-value properties. Reads and changes may throw UnauthorizedException, and
 * getOfficeParent may also throw OfficeNotFoundException.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import soja.base.UnauthorizedException;

/**
 * 单位. 单位Id按级别每级两位 ("00" 为总单位)
 */
public interface Office extends Serializable {
	String getOfficeId();

	String getOfficeCode();

	String getOfficeName();

	/**
	 * 单位级别, 顶级单位为 1
	 */
	int getOfficeLevel();

	boolean setOfficeCode(String officeCode) throws UnauthorizedException;

	boolean setOfficeName(String officeName) throws UnauthorizedException;

	/**
	 * 上级单位, 顶级单位为 null
	 */
	Office getOfficeParent() throws UnauthorizedException, OfficeNotFoundException;

	/**
	 * 全部下属单位
	 */
	List getSubOffices() throws UnauthorizedException;

	/**
	 * 直属下级单位
	 */
	List getDirectSubOffices() throws UnauthorizedException;

	boolean assignUser(User user) throws UnauthorizedException;

	boolean revokeUser(User user) throws UnauthorizedException;

	boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException;

	boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException;

	Properties getOfficeProperties() throws UnauthorizedException;

	String getOfficeProperty(String key) throws UnauthorizedException;

	void setOfficeProperty(String key, String value) throws UnauthorizedException;

	/**
	 * 是否包含指定的下属单位
	 */
	boolean contains(Office subOffice) throws UnauthorizedException;

	/**
	 * This overloads Object.equals rather than overriding it, so collections, which call
	 * equals(Object), never use this method.
	 */
	boolean equals(Office otherOffice);
}
