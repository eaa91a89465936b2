/*
 * Implements PermissionsManager with no permission data: each getter returns null, and each delete
 * or set call returns false without changing anything. A caller reading permissions gets null
 * rather than an empty Permissions object, so it must handle null before testing any entry.
 */
package soja.sysmanager.blank;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.sysmanager.Menu;
import soja.sysmanager.PermissionsManager;
import soja.sysmanager.Role;
import soja.sysmanager.User;

public class BlankPermissionsManager implements PermissionsManager {
	
	/**
	 * Both overloads, for a menu and for a role, return false, meaning nothing was removed; the
	 * deleteUserRole pair returns false in the same way.
	 */
	public boolean deleteMenuRoles(Menu menu) throws UnauthorizedException {
		return false;
	}
	
	public boolean deleteMenuRoles(Role role) throws UnauthorizedException {
		return false;
	}
	
	public boolean deleteUserRole(User user, Role role) throws UnauthorizedException {
		return false;
	}
	
	public boolean deleteUserRole(Role role) throws UnauthorizedException {
		return false;
	}
	
	/**
	 * Every single and plural getter in this class returns null; no Permission or Permissions
	 * object is ever produced.
	 */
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
	
	public Permissions getUserRoles(User user) {
		return null;
	}
	
	/**
	 * Returns false with no change to any state; setMenuRoles, setUserRole and setUserRoles behave
	 * the same way.
	 */
	public boolean setMenuRole(Menu menu, Role role, Permission permission) throws UnauthorizedException {
		return false;
	}
	
	public boolean setMenuRoles(Menu menu, Permissions permissions) throws UnauthorizedException {
		return false;
	}
	
	public boolean setUserRole(User user, Role role, Permission permission) throws UnauthorizedException {
		return false;
	}
	
	public boolean setUserRoles(User user, Permissions permissions) throws UnauthorizedException {
		return false;	
	}
}
