/*
 * Implements UserManager with no user store. createUser and all lookups return null, and every
 * list query also returns null, unlike the office and role managers here, which return empty
 * lists. The update methods and deleteUser do nothing, and assigning or revoking a system returns
 * false.
 */
package soja.sysmanager.blank;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserManager;
import soja.sysmanager.UserNotFoundException;

public class BlankUserManager implements UserManager {
	
	public boolean assignSystem(User user, SystemInfo systemInfo)
			throws UnauthorizedException {
		return false;
	}
	
	/**
	 * Returns null without throwing UserAlreadyExistsException or OfficeNotFoundException,
	 * whatever id or office is given.
	 */
	public User createUser(String userId, String username,
			String password, Office office)
			throws UserAlreadyExistsException, OfficeNotFoundException,
			UnauthorizedException {
		return null;
	}
	
	public void deleteUser(User user) throws UnauthorizedException {
	}
	
	/**
	 * getPureUser, getUser and getUserOutside all return null for every userId and never throw
	 * UserNotFoundException.
	 */
	public User getPureUser(String userId) throws UserNotFoundException,
			UnauthorizedException {
		return null;
	}
	
	public User getUser(String userId) throws UserNotFoundException,
			UnauthorizedException {
		return null;
	}
	
	public User getUserOutside(String userId)
			throws UserNotFoundException, UnauthorizedException {
		return null;
	}
	
	/**
	 * Null rather than an empty list, as in every list query of this class, so callers must check
	 * for null before iterating.
	 */
	public List getUserSystemIds(User user) throws UnauthorizedException {
		return null;
	}
	
	public List getUsers(Office office) throws UnauthorizedException {
		return null;
	}
	
	public List getUsers() throws UnauthorizedException {
		return null;
	}
	
	public List getUsersOutside() throws UnauthorizedException {
		return null;
	}
	
	public List getUsers(Role role) throws UnauthorizedException {
		return null;
	}
	
	public boolean revokeSystem(User user, SystemInfo systemInfo)
			throws UnauthorizedException {
		return false;
	}
	
	public void updateUserName(User user, String userName)
			throws UnauthorizedException {
	}
	
	/**
	 * The password is discarded; nothing is stored or compared.
	 */
	public void updateUserPassword(User user, String password)
			throws UnauthorizedException {
	}
	
	public void updateUserPermission(User user, Permission permission)
			throws UnauthorizedException {
	}
}
