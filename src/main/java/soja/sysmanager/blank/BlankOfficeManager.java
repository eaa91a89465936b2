/*
 * Implements OfficeManager as an office tree that holds no offices. createOffice and every
 * single-office lookup return null, and every list query returns a new empty ArrayList.
 * deleteOffice does nothing, and assigning or revoking a system or changing a parent returns
 * false. No fields are kept, so results never depend on earlier calls.
 */
package soja.sysmanager.blank;

import java.util.ArrayList;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.User;

public class BlankOfficeManager implements OfficeManager {
	
	/**
	 * Returns false, as revokeSystem does, which tells callers that the link to the system was not
	 * changed.
	 */
	public boolean assignSystem(Office office, String systemId) throws UnauthorizedException {
		return false;
	}
	
	/**
	 * No office is created, and no exception is thrown for a duplicate code or a missing parent;
	 * the result is null.
	 */
	public Office createOffice(String parentOfficeID, String officeCode, String officeName) 
			throws OfficeAlreadyExistsException, OfficeNotFoundException, 
			UnauthorizedException {
		
		return null;
	}
	
	public void deleteOffice(Office office) throws UnauthorizedException {
	}
	
	/**
	 * An empty list, so a recursive walk down the office tree stops at the first level.
	 */
	public List getDirectSubOffices(Office office) throws UnauthorizedException {
		return new ArrayList();
	}
	
	public Office getOffice(User user) throws OfficeNotFoundException, UnauthorizedException {
		return null;
	}

	public Office getOffice(String officeId) throws 
			OfficeNotFoundException, UnauthorizedException {
		return null;
	}
	
	public Office getOfficeByCode(String officeCode) throws
			OfficeNotFoundException, UnauthorizedException {
		return null;
	}
	
	public Office getOfficeOutside(String officeId) throws
			OfficeNotFoundException, UnauthorizedException {
		return null;
	}
	
	public List getOffices() throws UnauthorizedException {
		return new ArrayList();
	}
	
	public List getOfficesOutside() throws UnauthorizedException {
		return new ArrayList();
	}
	
	public List getSubOffices(Office office) throws UnauthorizedException {
		return new ArrayList();
	}
	
	public boolean revokeSystem(Office office, String systemId) throws UnauthorizedException {
		return false;
	}
	
	/**
	 * Returns false for any parent and order id, and the hierarchy is left as it was.
	 */
	public boolean setOfficeParent(Office office, Office parentOffice, int orderId) 
			throws UnauthorizedException {
		return false;
	}
}
