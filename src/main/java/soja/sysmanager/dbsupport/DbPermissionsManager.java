/*
 * Builds each user's menu permissions from the DfcUserMenu rows that getUserMenus reads for the
 * user. It also writes the menu-role and user-role links through a TableUserMenu that is created
 * per call. The system id comes from the factory. getUserMenu is a single-menu lookup into the map
 * that getUserMenus builds. Read failures are logged and leave the map partly filled or empty.
 * Write failures are rethrown as UnauthorizedException.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.Row;
import soja.sysmanager.Menu;
import soja.sysmanager.Role;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;
import soja.sysmanager.blank.BlankPermissionsManager;

/**
 * 用户-角色 (DfcUserMenu 类型 U) 和菜单-角色 (类型 M) 的权限; 用户对菜单的权限由用户的角色得出,
 * 一个菜单经由几个角色时取其中最高的基本权限
 */
public class DbPermissionsManager extends BlankPermissionsManager {
	/**
	 * Supplies the system id that scopes every read and write here.
	 */
	private SysManagerFactory factory;

	public DbPermissionsManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	public Permission getUserMenu(User user, Menu menu) {
		try {
			// Builds the whole permission map for the user and then picks one menu from it. The
			// catch turns an UnauthorizedException into a logged warning and a null result.
			return getUserMenus(user).getPermission(menu.getMenuId());
		} catch (UnauthorizedException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			return null;
		}
	}

	/**
	 * 按菜单Id; 出错时为空
	 */
	public Permissions getUserMenus(User user) {
		Permissions permissions = new Permissions();
		try {
			DbResultSet dbrs = tableUserMenu().getUserMenus(factory.getSystemInfo().getSystemId(), user.getUserId());
			while (dbrs.next()) {
				Row row = dbrs.getRow();
				// The permission combines the row's 基本权限 value with its 特殊权限 text.
				Permission permission = new Permission(new Permission(row.getString("基本权限")), row.getString("特殊权限"));
				Permission other = permissions.getPermission(row.getString("Id2"));
				// When several roles reach the same menu (Id2), the new row replaces the stored
				// one unless the stored one already hasAdvanced over it. The first row for a menu
				// is always stored.
				if (other == null || !other.hasAdvanced(permission)) {
					permissions.setPermission(row.getString("Id2"), permission);
				}
			}
		} catch (Exception e) {
			// Any exception stops the scan. The map keeps whatever rows were read before the
			// failure.
			SojaLog.log(SojaLevel.WARNING, "出错!", e);
		}
		return permissions;
	}

	public boolean setMenuRole(Menu menu, Role role, Permission permission) throws UnauthorizedException {
		try {
			return tableUserMenu().setMenuRole(factory.getSystemInfo().getSystemId(), menu.getMenuId(), role.getRoleId(),
					permission);
		} catch (SQLException e) {
			// SQL errors reach callers as UnauthorizedException, carrying only the message.
			throw new UnauthorizedException(e.getMessage());
		}
	}

	public boolean setUserRole(User user, Role role, Permission permission) throws UnauthorizedException {
		try {
			return tableUserMenu().setUserRole(factory.getSystemInfo().getSystemId(), user.getUserId(), role.getRoleId(),
					permission);
		} catch (SQLException e) {
			throw new UnauthorizedException(e.getMessage());
		}
	}

	private TableUserMenu tableUserMenu() throws SQLException {
		// Each call gets a new table object on a new system connection, so calls share no query
		// state.
		TableUserMenu tableUserMenu = new TableUserMenu();
		tableUserMenu.setDbConnection(DbResource.createSysDbConnection());
		return tableUserMenu;
	}
}
