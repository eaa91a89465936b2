/*
 * Acts as the fixed root of a two-level menu tree: its identity values are constants, and its
 * children are read from the configuration file. getSubMenus reads the menus element on every
 * call, with no caching, and turns each child element into an XmlMenu whose parent is this object.
 * XmlMenuManager creates it through getMainMenu.
 */
package soja.sysmanager.xmlsupport;

import java.util.ArrayList;
import java.util.List;

import soja.base.Element;
import soja.base.Permission;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;

public class XmlMainMenu implements Menu
{
	private static final long serialVersionUID = 1764715791643474395L;

	public int getLevel() throws UnauthorizedException 
	{
		return 0;
	}

	public String getMenuId() throws UnauthorizedException 
	{
		return "main";
	}

	public String getMenuName() throws UnauthorizedException 
	{
		return "主菜单";
	}

	public String getMenuNum() throws UnauthorizedException 
	{
		return "main";
	}

	public String getOperatorLink() throws UnauthorizedException
	{
		return null;
	}

	public String getOperatorType() throws UnauthorizedException 
	{
		return null;
	}

	public String getOtherProp() throws UnauthorizedException
	{
		return null;
	}

	public Menu getParentMenu() throws UnauthorizedException 
	{
		return null;
	}

	public String getParentMenuId() throws UnauthorizedException 
	{
		return null;
	}

	public Permission getPermission() throws UnauthorizedException 
	{
		return null;
	}

	public List getSubMenus() throws UnauthorizedException 
	{
		List<XmlMenu> subMenus = new ArrayList<XmlMenu>();
		
		// A missing menus element or a missing child list yields an empty list rather than null.
		Element elementMenus = SojaProperties.getElement(XmlConfigFile.getConfigFileName(),"menus");
		
		if( elementMenus == null ) return subMenus;
		List<Element> listMenus = elementMenus.getChildren();
		if( listMenus == null ) return subMenus;
		for(Element elementMenu : listMenus)
		{
			XmlMenu xmlMenu = new XmlMenu(this);
			xmlMenu.setMenuId(StringUtils.getStringFromMap(elementMenu.getAttributes(),"menuId"));
			xmlMenu.setMenuName(StringUtils.getStringFromMap(elementMenu.getAttributes(),"menuName"));
			xmlMenu.setMenuNum(StringUtils.getStringFromMap(elementMenu.getAttributes(),"menuNum"));
			// The url attribute supplies the operator link; operatorType is never set here, so it
			// stays null.
			xmlMenu.setOperatorLink(StringUtils.getStringFromMap(elementMenu.getAttributes(),"url"));
			// Only the icon attribute goes into otherProp, prefixed with icon=; an icon attribute
			// of home.gif gives icon=home.gif.
			xmlMenu.setOtherProp("icon=" + StringUtils.getStringFromMap(elementMenu.getAttributes(),"icon"));

			subMenus.add(xmlMenu);
		}
		return subMenus;
	}

	/**
	 * The authorization is ignored, so every caller sees the same submenus.
	 */
	public List getSubMenus(Authorization authorization) throws UnauthorizedException
	{
		return getSubMenus();
	}

	public void set(String parentMenuId, String menuName, String menuNum, String operatorType,
			String operatorLink, String otherProp, Permission permission)
			throws UnauthorizedException 
	{
		
	}
}
