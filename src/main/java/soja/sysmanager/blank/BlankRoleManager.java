/*
 * Implements RoleManager with no roles: createRole and getRole return null, deleteRole returns
 * false, and both getRoles overloads return a new empty ArrayList.
 */
package soja.sysmanager.blank;

import java.util.ArrayList;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleManager;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.User;

public class BlankRoleManager implements RoleManager {
	
	/**
	 * Returns null without throwing RoleAlreadyExistsException, even when the same roleId is
	 * passed twice.
	 */
	public Role createRole(String roleId, String roleName, String roleNote,
			String orderId) throws RoleAlreadyExistsException, UnauthorizedException {
		return null;
	}
	
	public boolean deleteRole(String roleId) throws RoleNotFoundException, UnauthorizedException {
		return false;
	}
	
	/**
	 * Returns null rather than throwing RoleNotFoundException, whatever the id.
	 */
	public Role getRole(String roleId) throws RoleNotFoundException, UnauthorizedException {
		return null;
	}
	
	public List getRoles(User user) throws UnauthorizedException {
		return new ArrayList();
	}

	public List getRoles() throws UnauthorizedException {
		return new ArrayList();
	}
}
