/*
 * Contract for finding, creating and arranging organizational units in the current system. The
 * Outside forms look up units that do not belong to it. Units can be found by id, by code or
 * through a user's membership. createOffice places the new unit under the given parent id and can
 * fail because the unit already exists or because the parent is missing.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 单位管理器
 */
public interface OfficeManager {
	Office createOffice(String parentOfficeId, String officeCode, String officeName)
			throws OfficeAlreadyExistsException, OfficeNotFoundException, UnauthorizedException;

	void deleteOffice(Office office) throws UnauthorizedException;

	Office getOffice(User user) throws OfficeNotFoundException, UnauthorizedException;

	Office getOffice(String officeId) throws OfficeNotFoundException, UnauthorizedException;

	Office getOfficeByCode(String officeCode) throws OfficeNotFoundException, UnauthorizedException;

	/**
	 * 获取不属于当前系统的单位
	 */
	Office getOfficeOutside(String officeId) throws OfficeNotFoundException, UnauthorizedException;

	List getOffices() throws UnauthorizedException;

	List getOfficesOutside() throws UnauthorizedException;

	List getSubOffices(Office office) throws UnauthorizedException;

	List getDirectSubOffices(Office office) throws UnauthorizedException;

	boolean setOfficeParent(Office office, Office parentOffice, int orderId) throws UnauthorizedException;

	/**
	 * Systems are named here by their id, whereas Office.assignSystem and revokeSystem take a
	 * SystemInfo.
	 */
	boolean assignSystem(Office office, String systemId) throws UnauthorizedException;

	boolean revokeSystem(Office office, String systemId) throws UnauthorizedException;
}
