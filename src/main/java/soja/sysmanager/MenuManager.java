/*
 * Declares the operations for building and querying a menu tree. These cover creating and deleting
 * menus, fetching the main menu or one menu by id, listing submenus in full or filtered by an
 * Authorization, reordering, and linking menus to roles by role id strings. Every method may raise
 * UnauthorizedException, and the two single-menu lookups also raise MenuNotFoundException.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;

public interface MenuManager {

	/**
	 * 创建菜单。
	 */
	public Menu createMenu(
		String menuId,
		String parentMenuId,
		String menuName,
		String menuNum,
		String operatorType,
		String operatorLink,
		String otherProp,
		Permission permission)
		throws UnauthorizedException;

	/**
	 * 删除指定菜单。
	 */
	public boolean deleteMenu(Menu menu) throws UnauthorizedException;

	/**
	 * 安全获取完整的菜单树。
	 */
	List getAllSubMenus(Authorization auth) throws UnauthorizedException;
	
    /**
     * 安全的获取主菜单。
     * @throws MenuNotFoundException 当主菜单不存在时抛出此例外
     */
    Menu getMainMenu() throws UnauthorizedException, MenuNotFoundException;

	/**
	 * 安全的获取指定菜单。
	 * @throws MenuNotFoundException 当指定的菜单不存在时抛出
	 */
	Menu getMenu(String menuId) throws UnauthorizedException, MenuNotFoundException;

	/**
	 * 获取指定角色的菜单。
	 */
	List getMenus(Role role) throws UnauthorizedException;

	/**
	 * 获取指定菜单对应的角色。
	 */
	List getRoles(String menuId) throws UnauthorizedException;

	/**
	 * 获取指定菜单具有指定权限的子菜单。
	 */
	List getSubMenus(Authorization auth, Menu menu)
		throws UnauthorizedException;

	/**
	 * 获取完整的子菜单表。
	 */
	List getSubMenus(Menu menu) throws UnauthorizedException;

	/**
	 * 把指定需要移动的菜单和指定菜单交换位置。
	 */
	boolean moveTo(Menu oldMenu, Menu newMenu) throws UnauthorizedException;
 
	/**
	 * 为指定菜单设定对应的角色
	 */
	boolean setRoles(Menu menu, String[] roles) throws UnauthorizedException;
	
}
