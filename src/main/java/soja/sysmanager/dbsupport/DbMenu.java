/*
 * Represents one menu entry of the current system and can be loaded four ways: from explicit
 * values, from a preloaded map of rows keyed by menu id, from a single row, or by querying
 * TableMenuInfo. The row and database paths treat the id main, in any case, as a built-in top menu
 * whose parent id is root and whose other fields stay unset. Loading errors other than a missing
 * menu are logged and rethrown as UnauthorizedException. set persists edits, while parent and
 * sub-menu navigation goes back through the factory's menu manager.
 */
package soja.sysmanager.dbsupport;

import java.util.List;
import java.util.Map;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.Row;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.SysManagerFactory;

public class DbMenu implements Menu {
	private static final long serialVersionUID = -8435931882410398478L;
	/**
	 * Empty by default, so a menu made with the no-argument constructor is refused by set.
	 */
	private String menuId = "";
	private String parentMenuId = null;
	private String menuName = null;
	private String menuNum = null;
	private String operatorType = null;
	private String operatorLink = null;
	private String otherProp = null;
	/**
	 * Null when the stored base permission value is 0, otherwise built from that stored string.
	 */
	private Permission permission = null;
	/**
	 * Only the main branches assign it, and they assign the same 1 the field starts with; being
	 * protected, subclasses and the package can set other depths.
	 */
	protected int level = 1;
	private SysManagerFactory factory = null;

	public DbMenu() {

	}

	protected DbMenu(String menuId, String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp,
			Permission permission, SysManagerFactory factory) throws UnauthorizedException {
		this.menuId = menuId;
		this.parentMenuId = parentMenuId;
		this.menuName = menuName;
		this.menuNum = menuNum;
		this.operatorType = operatorType;
		this.operatorLink = operatorLink;
		this.otherProp = otherProp;
		this.permission = permission;
		this.factory = factory;
	}

	/**
	 * Looks the trimmed id up in menus, a map from menu id to Row; an absent entry throws
	 * MenuNotFoundException unchanged, while any other failure, such as a value that is not a Row,
	 * is logged and wrapped. This path has no main special case, so main must be present in the
	 * map.
	 */
	protected DbMenu(String menuId, java.util.Map menus, SysManagerFactory factory) throws UnauthorizedException, MenuNotFoundException {
		if (StringUtils.isEmpty(menuId)) {
			throw new UnauthorizedException("菜单 " + menuId + " 没有找到!");
		}

		this.menuId = menuId.trim();
		this.factory = factory;

		try {

			Row menuRow = (Row) menus.get(this.menuId);
			if (menuRow == null) {
				throw new MenuNotFoundException("没有菜单Id为 " + menuId + " 的菜单!");
			}

			this.parentMenuId = menuRow.getString("菜单父Id");
			this.menuName = menuRow.getString("菜单名称");
			this.menuNum = menuRow.getString("菜单编号");
			this.operatorType = menuRow.getString("执行类型");
			this.operatorLink = menuRow.getString("执行链接");
			this.otherProp = menuRow.getString("其他属性");
			// A stored base permission of 0 means no permission object; any other value goes to
			// the Permission constructor.
			if (StringUtils.equals(menuRow.getString("基本权限"), "0"))
			{
				this.permission = null;
			} else {
				this.permission = new Permission(menuRow.getString("基本权限"));
			}

		} catch (MenuNotFoundException e) {
			throw e;
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
	}
	
	
	/**
	 * Uses an already fetched row; for main the row is not read at all, and a null row for any
	 * other id fails inside the try and comes back as UnauthorizedException.
	 */
	protected DbMenu(String menuId, soja.database.Row rowMenu, SysManagerFactory factory) throws UnauthorizedException, MenuNotFoundException {
		if (StringUtils.isEmpty(menuId)) {
			throw new UnauthorizedException("菜单 " + menuId + " 没有找到!");
		}

		this.menuId = menuId.trim();
		this.factory = factory;

		try {
			if (StringUtils.equalsIgnoreCase(this.menuId, "main")) {
				this.parentMenuId = "root";
				this.menuName = "主菜单";
				this.level = 1;
			} else {
				this.parentMenuId = rowMenu.getString("菜单父Id");
				this.menuName = rowMenu.getString("菜单名称");
				this.menuNum = rowMenu.getString("菜单编号");
				this.operatorType = rowMenu.getString("执行类型");
				this.operatorLink = rowMenu.getString("执行链接");
				this.otherProp = rowMenu.getString("其他属性");
				if (StringUtils.equals(rowMenu.getString("基本权限"), "0"))
				{
					this.permission = null;
				} else {
					this.permission = new Permission(rowMenu.getString("基本权限"));
				}
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
	}
	

	/**
	 * Queries the system database for this system's row with the trimmed id; a missing row throws
	 * MenuNotFoundException, passed through unchanged, and connection or query errors become
	 * UnauthorizedException.
	 */
	protected DbMenu(String menuId, SysManagerFactory factory) throws UnauthorizedException, MenuNotFoundException {
		if (StringUtils.isEmpty(menuId)) {
			throw new UnauthorizedException("菜单 " + menuId + " 没有找到!");
		}

		this.menuId = menuId.trim();
		this.factory = factory;

		TableMenuInfo tableMenuInfo = new TableMenuInfo();
		try {
			DbConnection dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);

			if (StringUtils.equalsIgnoreCase(this.menuId, "main")) {
				this.parentMenuId = "root";
				this.menuName = "主菜单";
				this.level = 1;
			} else {
				Row menuRow = tableMenuInfo.getMenu(factory.getSystemInfo().getSystemId(), "T", this.menuId);
				if (menuRow == null) {
					throw new MenuNotFoundException("菜单 " + menuId + " 没有找到!");
				}
				this.parentMenuId = menuRow.getString("菜单父Id");
				this.menuName = menuRow.getString("菜单名称");
				this.menuNum = menuRow.getString("菜单编号");
				this.operatorType = menuRow.getString("执行类型");
				this.operatorLink = menuRow.getString("执行链接");
				this.otherProp = menuRow.getString("其他属性");
				if (StringUtils.equals(menuRow.getString("基本权限"), "0"))
				{
					this.permission = null;
				} else {
					this.permission = new Permission(menuRow.getString("基本权限"));
				}
			}
		} catch (MenuNotFoundException e) {
			throw e;
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	public String getMenuId() throws UnauthorizedException {
		return this.menuId;
	}

	public String getParentMenuId() throws UnauthorizedException {
		return this.parentMenuId;
	}

	/**
	 * Returns null only when no parent id is set; otherwise the parent is fetched fresh through
	 * the menu manager, and a missing parent becomes UnauthorizedException.
	 */
	public Menu getParentMenu() throws UnauthorizedException {
		Menu menu;
		if (this.parentMenuId == null) {
			menu = null;
		} else {
			try {
				menu = factory.getMenuManager().getMenu(this.parentMenuId);
			} catch (MenuNotFoundException e) {
				throw new UnauthorizedException(e);
			}
		}
		return menu;
	}

	public int getLevel() throws UnauthorizedException {
		return this.level;
	}

	public String getMenuName() throws UnauthorizedException {
		return this.menuName;
	}

	public String getMenuNum() throws UnauthorizedException {
		return this.menuNum;
	}

	public String getOperatorType() throws UnauthorizedException {
		return this.operatorType;
	}

	public String getOperatorLink() throws UnauthorizedException {
		return this.operatorLink;
	}

	public String getOtherProp() throws UnauthorizedException {
		return this.otherProp;
	}

	public Permission getPermission() throws UnauthorizedException {
		return this.permission;
	}

	/**
	 * Fields are assigned before the database write, so if updateMenu throws, this object already
	 * holds the new values while the stored row may not.
	 */
	public void set(String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp,
			Permission permission) throws UnauthorizedException {

		if (StringUtils.isEmpty(this.menuId)) {
			throw new UnauthorizedException("菜单 " + this.menuId + " 没有找到!");
		}

		this.parentMenuId = parentMenuId;
		this.menuName = menuName;
		this.menuNum = menuNum;
		this.operatorType = operatorType;
		this.operatorLink = operatorLink;
		this.otherProp = otherProp;
		this.permission = permission;

		TableMenuInfo tableMenuInfo = new TableMenuInfo();
		try {
			DbConnection dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);
			// The update is keyed by the current system id and this menu's id, so the id itself
			// cannot be changed here.
			tableMenuInfo.updateMenu(factory.getSystemInfo().getSystemId(), this.menuId, parentMenuId, menuName, menuNum, operatorType,
					operatorLink, otherProp, permission);

		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	/**
	 * The menu manager, not this object, finds the children, so the result follows whatever that
	 * manager loads.
	 */
	public List getSubMenus() throws UnauthorizedException {
		return this.factory.getMenuManager().getSubMenus(this);
	}

	/**
	 * Same delegation, with the authorization handed to the manager alongside this menu.
	 */
	public List getSubMenus(Authorization authorization) throws UnauthorizedException {
		return this.factory.getMenuManager().getSubMenus(authorization, this);
	}
}
