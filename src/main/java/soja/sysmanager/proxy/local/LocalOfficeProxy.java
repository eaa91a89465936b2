/*
 * Guards an Office with the caller's Authorization. Each changing call (code, name, users,
 * systems, property writes) first runs AuthCheck.checkOfficeSetting against the wrapped office and
 * delegates only if no exception is thrown; reads delegate without any check. The check refuses
 * callers without system rights, and callers whose office is not top level and neither equals nor
 * contains this office. A refused call therefore never reaches the wrapped office. The parent
 * office is wrapped again with the same authorization, so changes made while walking up the tree
 * stay guarded.
 */
package soja.sysmanager.proxy.local;

import java.util.List;
import java.util.Properties;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 单位的本地代理: 修改单位需要通过单位的设置权限检查
 */
public class LocalOfficeProxy implements Office {

	private static final long serialVersionUID = -8176398850146720323L;

	private Office office;
	private Authorization authorization;

	public LocalOfficeProxy(Office office, Authorization authorization) {
		this.office = office;
		this.authorization = authorization;
	}

	public String getOfficeId() {
		return office.getOfficeId();
	}

	public String getOfficeCode() {
		return office.getOfficeCode();
	}

	public String getOfficeName() {
		return office.getOfficeName();
	}

	public int getOfficeLevel() {
		return office.getOfficeLevel();
	}

	public boolean setOfficeCode(String officeCode) throws UnauthorizedException {
		// The two-argument check uses AUTH_SETRIGHT, so besides office scope it also demands the
		// SYSTEM_RIGHTS advanced permission.
		AuthCheck.checkOfficeSetting(authorization, office);
		return office.setOfficeCode(officeCode);
	}

	public boolean setOfficeName(String officeName) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting(authorization, office);
		return office.setOfficeName(officeName);
	}

	public Office getOfficeParent() throws UnauthorizedException, OfficeNotFoundException {
		Office parent = office.getOfficeParent();
		// A top-level office has no parent and gets null back rather than a wrapper, so callers
		// can test for the top of the tree.
		return parent == null ? null : new LocalOfficeProxy(parent, authorization);
	}

	public List getSubOffices() throws UnauthorizedException {
		return office.getSubOffices();
	}

	public List getDirectSubOffices() throws UnauthorizedException {
		return office.getDirectSubOffices();
	}

	public boolean assignUser(User user) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting(authorization, office);
		return office.assignUser(user);
	}

	public boolean revokeUser(User user) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting(authorization, office);
		return office.revokeUser(user);
	}

	public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting(authorization, office);
		return office.assignSystem(systemInfo);
	}

	public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting(authorization, office);
		return office.revokeSystem(systemInfo);
	}

	public Properties getOfficeProperties() throws UnauthorizedException {
		return office.getOfficeProperties();
	}

	public String getOfficeProperty(String key) throws UnauthorizedException {
		return office.getOfficeProperty(key);
	}

	public void setOfficeProperty(String key, String value) throws UnauthorizedException {
		// Property writes pass the same check as structural changes, even though the property
		// reads above need no authorization.
		AuthCheck.checkOfficeSetting(authorization, office);
		office.setOfficeProperty(key, value);
	}

	public boolean contains(Office subOffice) throws UnauthorizedException {
		return office.contains(subOffice);
	}

	public boolean equals(Office otherOffice) {
		return office.equals(otherOffice);
	}

	public String toString() {
		return office.toString();
	}
}
