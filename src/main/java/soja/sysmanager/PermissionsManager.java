/*
 * Contract for role-based permissions. It reads and sets the permission a role has on a menu and
 * the permission a user has in a role, either singly or as Permissions sets, and deletes them by
 * menu, by role or by user-role pair. Queries throw no checked exception, while changes may throw
 * UnauthorizedException and return a boolean.
 */
package soja.sysmanager;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;

/**
 * 权限管理器: 用户-角色, 菜单-角色的权限, 以及由它们得出的用户-菜单权限
 */
public interface PermissionsManager {
	boolean deleteMenuRoles(Menu menu) throws UnauthorizedException;

	boolean deleteMenuRoles(Role role) throws UnauthorizedException;

	boolean deleteUserRole(User user, Role role) throws UnauthorizedException;

	boolean deleteUserRole(Role role) throws UnauthorizedException;

	Permission getMenuRole(Menu menu, Role role);

	Permissions getMenuRoles(Menu menu);

	Permissions getMenuRoles(Role role);

	/**
	 * 用户对菜单的权限
	 */
	Permission getUserMenu(User user, Menu menu);

	/**
	 * 用户对各菜单的权限 (按菜单Id)
	 */
	Permissions getUserMenus(User user);

	Permission getUserRole(User user, Role role);

	Permissions getUserRoles(User user);

	boolean setMenuRole(Menu menu, Role role, Permission permission) throws UnauthorizedException;

	boolean setMenuRoles(Menu menu, Permissions permissions) throws UnauthorizedException;

	boolean setUserRole(User user, Role role, Permission permission) throws UnauthorizedException;

	boolean setUserRoles(User user, Permissions permissions) throws UnauthorizedException;
}
