/*
 * Implements MenuManager with fixed answers and no state. Lookups and creation return null, and
 * most list queries return a new empty ArrayList. Delete, move and role assignment report success
 * without changing anything. getAllSubMenus is the one list query that returns null instead of an
 * empty list.
 */
package soja.sysmanager.blank;

import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Role;

public class BlankMenuManager implements MenuManager {
	
	/**
	 * Nothing is built from the arguments or the permission; the result is null for any input.
	 */
	public Menu createMenu(String menuId, String parentMenuId, 
			String menuName, String menuNum, String operatorType, 
			String operatorLink, String otherProp, Permission permission) throws 
			UnauthorizedException {
		return null;
	}
	
	/**
	 * Returns true although nothing is deleted; moveTo and setRoles also return true, so a true
	 * result here does not mean that any state changed.
	 */
	public boolean deleteMenu(Menu menu) throws UnauthorizedException {
		return true;
	}
	
	public Menu getMainMenu() throws UnauthorizedException, MenuNotFoundException {
		return null;
	}
	
	public Menu getMenu(String menuId) throws UnauthorizedException, 
			MenuNotFoundException {
		return null;
	}
	
	public List getMenus(Role role) throws UnauthorizedException {
		return new ArrayList();
	}
	
	public List getRoles(String menuId) throws UnauthorizedException {
		return new ArrayList();
	}
	
	public List getSubMenus(Menu menu) throws UnauthorizedException {
		return new ArrayList();
	}
	
	public List getSubMenus(Authorization authorization, Menu menu) throws 
			UnauthorizedException {
		return new ArrayList();
	}
	
	public boolean moveTo(Menu menu, Menu parent) throws UnauthorizedException {
		return true;
	}
	
	public boolean setRoles(Menu menu, String[] roleIds)
			throws UnauthorizedException {
		return true;
	}

	/**
	 * Null, unlike the other list queries in this class, which return empty lists, so callers must
	 * check for null.
	 */
	public List getAllSubMenus(Authorization authorization) throws
			UnauthorizedException {
		return null;
	}
}
