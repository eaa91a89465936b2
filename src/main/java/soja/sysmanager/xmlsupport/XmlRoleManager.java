/*
 * Provides a RoleManager that holds no roles. Creation and single-role lookups return null, both
 * role lists return null rather than an empty list, and deleteRole returns false, so none of these
 * methods throws the declared not-found or already-exists exceptions.
 */
package soja.sysmanager.xmlsupport;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleManager;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.User;

public class XmlRoleManager implements RoleManager {

	public Role createRole(String roleId, String roleName, String roleNote,
			String orderId) throws RoleAlreadyExistsException,
			UnauthorizedException {
		return null;
	}

	public boolean deleteRole(String roleId) throws RoleNotFoundException,
			UnauthorizedException {
		return false;
	}

	public Role getRole(String roleId) throws RoleNotFoundException,
			UnauthorizedException {
		return null;
	}

	public List getRoles(User user) throws UnauthorizedException {
		return null;
	}

	public List getRoles() throws UnauthorizedException {
		return null;
	}

}
