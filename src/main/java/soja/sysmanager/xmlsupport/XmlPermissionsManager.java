/*
 * Gives the XML-backed setup a PermissionsManager that stores nothing: every set and delete method
 * returns false, and the single-permission and menu lookups return null. getUserRoles is the one
 * query that returns an object, a fresh empty Permissions. Callers reading menu permissions must
 * handle null, while user-role lookups can be iterated directly.
 */
package soja.sysmanager.xmlsupport;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.sysmanager.Menu;
import soja.sysmanager.PermissionsManager;
import soja.sysmanager.Role;
import soja.sysmanager.User;

public class XmlPermissionsManager implements PermissionsManager {

	public boolean deleteMenuRoles(Menu menu) throws UnauthorizedException {
		return false;
	}

	public boolean deleteMenuRoles(Role role) throws UnauthorizedException {
		return false;
	}

	public boolean deleteUserRole(User user, Role role)
			throws UnauthorizedException {
		return false;
	}

	public boolean deleteUserRole(Role role) throws UnauthorizedException {
		return false;
	}

	public Permission getMenuRole(Menu menu, Role role) {
		return null;
	}

	public Permissions getMenuRoles(Menu menu) {
		return null;
	}

	public Permissions getMenuRoles(Role role) {
		return null;
	}

	public Permission getUserMenu(User user, Menu menu) {
		return null;
	}

	public Permissions getUserMenus(User user) {
		return null;
	}

	public Permission getUserRole(User user, Role role) {
		return null;
	}

	/**
	 * A new instance is made per call, so a caller can change the returned collection without
	 * affecting later results.
	 */
	public Permissions getUserRoles(User user) {
		return new Permissions();
	}

	public boolean setMenuRole(Menu menu, Role role, Permission permission)
			throws UnauthorizedException {
		return false;
	}

	public boolean setMenuRoles(Menu menu, Permissions menuRoles)
			throws UnauthorizedException {
		return false;
	}

	public boolean setUserRole(User user, Role role, Permission permission)
			throws UnauthorizedException {
		return false;
	}

	public boolean setUserRoles(User user, Permissions permissions)
			throws UnauthorizedException {
		return false;
	}

}
