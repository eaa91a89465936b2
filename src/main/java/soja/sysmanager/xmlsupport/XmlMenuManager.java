/*
 * Implements MenuManager over the XML configuration file. Only getMainMenu and getAllSubMenus do
 * work, while the create, delete, move and role methods return null or false. getAllSubMenus asks
 * a fresh XmlMainMenu for its children, so each call rereads the menus element.
 */
package soja.sysmanager.xmlsupport;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Role;

public class XmlMenuManager implements MenuManager
{
	public Menu createMenu(String menuId, String parentMenuId, String menuName,String menuNum, String operatorType, String operatorLink,String otherProp, Permission permission) throws UnauthorizedException
	{
		return null;
	}

	public boolean deleteMenu(Menu menu) throws UnauthorizedException 
	{
		return false;
	}

	/**
	 * The authorization is not used; a MenuNotFoundException becomes an UnauthorizedException that
	 * keeps only its message.
	 */
	public List getAllSubMenus(Authorization authorization) throws UnauthorizedException 
	{
		try
		{
			return getMainMenu().getSubMenus();
		}
		catch(MenuNotFoundException e)
		{
			throw new UnauthorizedException(e.getMessage());
		}
	}

	public Menu getMainMenu() throws UnauthorizedException, MenuNotFoundException 
	{
		// Returns a new root on each call, so two results are never the same object.
		return new XmlMainMenu();
	}

	public Menu getMenu(String menuId) throws UnauthorizedException, MenuNotFoundException 
	{
		return null;
	}

	public List getMenus(Role role) throws UnauthorizedException 
	{
		return null;
	}

	public List getRoles(String menuId) throws UnauthorizedException 
	{
		return null;
	}

	/**
	 * Both getSubMenus overloads return null, even for the main menu; getAllSubMenus is the path
	 * that reads children.
	 */
	public List getSubMenus(Menu menu) throws UnauthorizedException 
	{
		return null;
	}

	public List getSubMenus(Authorization authorization, Menu menu)
			throws UnauthorizedException 
	{
		return null;
	}

	public boolean moveTo(Menu menu, Menu parent) throws UnauthorizedException 
	{
		return false;
	}

	public boolean setRoles(Menu menu, String[] roleIds)
			throws UnauthorizedException 
	{
		return false;
	}
}
