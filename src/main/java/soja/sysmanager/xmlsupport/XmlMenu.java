/*
 * Holds one leaf entry of the XML menu tree, at level 1 beneath the root passed to the
 * constructor. XmlMainMenu creates each instance and fills its fields through the setters from one
 * menu element's attributes; the set method of the Menu interface does nothing. Every entry
 * reports the same permission and has no submenus.
 */
package soja.sysmanager.xmlsupport;

import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;

public class XmlMenu implements Menu
{
	private static final long serialVersionUID = 1764715791643474395L;
	private String menuId;
	private String menuName;
	private String menuNum;
	private String operatorLink;
	private String operatorType;
	private String otherProp;
	/**
	 * The root this entry hangs under; getParentMenu returns it and getParentMenuId asks it for
	 * its id.
	 */
	private Menu mainMenu;
	
	public XmlMenu(Menu mainMenu)
	{
		this.mainMenu = mainMenu;
	}
	public int getLevel() throws UnauthorizedException 
	{
		return 1;
	}

	public String getMenuId() throws UnauthorizedException 
	{
		return menuId;
	}

	public String getMenuName() throws UnauthorizedException 
	{
		return menuName;
	}

	public String getMenuNum() throws UnauthorizedException 
	{
		return menuNum;
	}

	public String getOperatorLink() throws UnauthorizedException 
	{
		return operatorLink;
	}

	public String getOperatorType() throws UnauthorizedException 
	{
		return operatorType;
	}

	public String getOtherProp() throws UnauthorizedException 
	{
		return otherProp;
	}

	public Menu getParentMenu() throws UnauthorizedException
	{
		return mainMenu;
	}

	public String getParentMenuId() throws UnauthorizedException 
	{
		// Reads the id from the parent, which therefore must be non-null; under XmlMainMenu the
		// result is main.
		return mainMenu.getMenuId();
	}

	public Permission getPermission() throws UnauthorizedException 
	{
		return Permission.DATA_RIGHTS;
	}

	public List getSubMenus() throws UnauthorizedException 
	{
		// Returns a new empty list on each call, never null, so a caller may add to it without
		// affecting other entries.
		List<XmlMenu> subMenus = new ArrayList<XmlMenu>();
		return subMenus;
	}

	public List getSubMenus(Authorization authorization) throws UnauthorizedException 
	{
		return getSubMenus();
	}

	public void set(String parentMenuId, String menuName, String menuNum,String operatorType, String operatorLink, String otherProp,Permission permission) throws UnauthorizedException 
	{

	}
	public void setMenuId(String menuId)
	{
		this.menuId = menuId;
	}
	public void setMenuName(String menuName) 
	{
		this.menuName = menuName;
	}
	public void setMenuNum(String menuNum) 
	{
		this.menuNum = menuNum;
	}
	public void setOperatorLink(String operatorLink) 
	{
		this.operatorLink = operatorLink;
	}
	public void setOperatorType(String operatorType) 
	{
		this.operatorType = operatorType;
	}
	public void setOtherProp(String otherProp) 
	{
		this.otherProp = otherProp;
	}
}
