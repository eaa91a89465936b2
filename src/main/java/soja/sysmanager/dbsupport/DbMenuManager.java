/*
 * Implements MenuManager against the system database: each method opens a system connection
 * through DbResource, hands it to a table helper (TableMenuInfo, TableRoleAssign or
 * TableRoleInfo), and turns the returned rows into DbMenu or DbRole objects bound to the factory.
 * The only shared state is the factory, whose system id scopes each table query. createMenu,
 * deleteMenu and moveTo clear the MENU data cache after their table call. Most methods log a
 * failure and return an empty list or false. createMenu, getSubMenus and getAllSubMenus instead
 * rethrow failures as UnauthorizedException, and the two authorization-aware methods filter menus
 * by comparing the user's permissions with each menu's required permission.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.Row;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.SysManagerFactory;
import soja.tools.CollectionUtils;

/**
 * 与MenuManager接口配套使用的实现具体数据访问的类。
 *
 */
public class DbMenuManager implements MenuManager {
    /**
     * 配套的SysManagerFactory
     */
    private SysManagerFactory factory;
    
    /**
     * 构造函数
     *
     * @param factory 配套的SysManagerFactory
     */
    public DbMenuManager(SysManagerFactory factory) {
        // The factory is kept for the object's life; it supplies the system id for each query and
        // is passed into every DbMenu and DbRole built here.
        this.factory = factory;
    }
    
        /**
     * 取得某一个角色赋予的菜单。
     *
     * @param role 角色
     *
     * @return 菜单数组
     */
    public List getMenus(Role role) throws UnauthorizedException {
        // Result list; it stays empty if the lookup fails early, since the exception is only
        // logged below.
        List lv_Menu = new ArrayList();
        
        TableMenuInfo tableMenuInfo = new TableMenuInfo();
        DbConnection dbConnection;
                
        try {
            // A new system connection is opened on each call and is used by the table helper for
            // both queries below.
            dbConnection = DbResource.createSysDbConnection();
            tableMenuInfo.setDbConnection(dbConnection);
            // Rows linking the role to its menus within the current system; only their 菜单Id column
            // is read.
            DbResultSet dbrsRoleMenus = tableMenuInfo.getMenusByRole(factory.getSystemInfo().getSystemId(), role.getRoleId());
            String ls_SubMenuId = null;
            // Rewinds the cursor so the loop reads every row from the start.
            dbrsRoleMenus.beforeFirst();
            while (dbrsRoleMenus.next()) {
                // Joins the ids with commas: for rows a and b, the string grows from null to "a"
                // and then to "a,b".
                if (StringUtils.isEmpty(ls_SubMenuId)) {
                    ls_SubMenuId = "";
                } else {
                    ls_SubMenuId += ",";
                }
                ls_SubMenuId += dbrsRoleMenus.getRow().getString("菜单Id");
            }
            // All menus of the system, keyed by 菜单ID, so each DbMenu below can take its data from
            // this map instead of querying once per menu.
            Map lm_Menus = CollectionUtils.buildMapByKey(tableMenuInfo.getMenus(factory.getSystemInfo().getSystemId(), null).getRows(), "菜单ID");
            // Splits the joined string back into ids, so "a,b" gives [a, b] in the order of the
            // role rows.
            String[] ls_MenuId = StringUtils.split(ls_SubMenuId, ",");
            for (int i = 0 ; i < ls_MenuId.length ; i++) {
                Menu lm_menu = new DbMenu(ls_MenuId[i], lm_Menus, factory);
                lv_Menu.add(lm_menu);
            }
        } catch(Exception e) {
            // Any failure is only logged; the caller gets whatever menus were added before it.
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        
        return lv_Menu;
    }
    
    /**
     * 取得主菜单
     *
     * @return 主菜单
     */
    public Menu getMainMenu() throws UnauthorizedException, MenuNotFoundException {
        // The main menu is the menu whose id is "main".
        return getMenu("main");
    }

    /**
     * 根据菜单Id取得菜单
     *
     * @param menuId 菜单Id
     */
    public Menu getMenu(String menuId) throws UnauthorizedException, MenuNotFoundException {
        // Builds the menu from its id and the factory alone, with no query made in this class.
        return new DbMenu(menuId, factory);
    }

    /**
     * 创建一项菜单
     *
     * @param menuId 菜单Id
     * @param parentMenuId 父菜单Id
     * @param menuName 菜单名
     * @param menuNum 排序号码
     * @param operatorType 状态
     * @param operatorLink 链接
     * @param otherProp 其他属性
     * @param permission 权限
     *
     * @return 菜单
     */
    public Menu createMenu(String menuId, String parentMenuId, String menuName, String menuNum, String operatorType,
            String operatorLink, String otherProp, Permission permission) throws UnauthorizedException {
        TableMenuInfo tableMenuInfo = new TableMenuInfo();
        DbConnection dbConnection;
        
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableMenuInfo.setDbConnection(dbConnection);
            // Inserts the menu for the current system; a SQLException here skips both the cache
            // clear and the return below.
            tableMenuInfo.createMenu(factory.getSystemInfo().getSystemId(), menuId, parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
            // The MENU cache is cleared only after the insert succeeds.
            dbConnection.createDbStatement().clearDataCache("MENU");
        } catch (SQLException sqle) {
            SojaLog.log(SojaLevel.WARNING, "执行语句出错!", sqle);
            // Database errors surface as UnauthorizedException, the only exception this method
            // declares.
            throw new UnauthorizedException(sqle);
        }
        // The returned menu is built from the arguments, not reread from the database.
        return new DbMenu(menuId, parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission, factory);
    }
        
    /**
     * 删除一项菜单
     *
     * @param menu 菜单
     */
    public boolean deleteMenu(Menu menu) throws UnauthorizedException {
        boolean lb_Return = false;
        TableMenuInfo tableMenuInfo = new TableMenuInfo();
        DbConnection dbConnection;
        
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableMenuInfo.setDbConnection(dbConnection);
            // Result of the table delete; it stays false if any step throws.
            lb_Return = tableMenuInfo.deleteMenu(factory.getSystemInfo().getSystemId(), menu.getMenuId());
            // Clears the MENU cache after the delete; if the delete throws, this step is skipped.
            dbConnection.createDbStatement().clearDataCache("MENU");
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        return lb_Return;
    }
    
    /**
     * 转移到某个菜单下
     *
     * @param menu 菜单
     * @param parent 转移到的父菜单
     */
    public boolean moveTo(Menu menu, Menu parent) throws UnauthorizedException {
        boolean lb_Return = false;
        TableMenuInfo tableMenuInfo = new TableMenuInfo();
        DbConnection dbConnection;
        
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableMenuInfo.setDbConnection(dbConnection);
            // Re-parents the menu by id within the current system; both menus are reduced to their
            // ids.
            lb_Return = tableMenuInfo.moveTo(factory.getSystemInfo().getSystemId(), menu.getMenuId(), parent.getMenuId());
            dbConnection.createDbStatement().clearDataCache("MENU");
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        return lb_Return;
    }

    /**
     * 取得指定菜单目前已经分配了的角色
     *
     * @param menuId 菜单Id
     *
     * @return 角色
     */
    public List getRoles(String menuId) throws UnauthorizedException {
        TableRoleAssign tableRoleAssign = new TableRoleAssign();
        TableRoleInfo tableRoleInfo = new TableRoleInfo();
        
        DbResultSet dbrs;
        DbResultSet dbrsAllRoles;
        DbConnection dbConnection;
        List lv_Roles = new ArrayList();
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableRoleAssign.setDbConnection(dbConnection);
            dbrs = tableRoleAssign.getMenuRoles(factory.getSystemInfo().getSystemId(), menuId);
            tableRoleInfo.setDbConnection(dbConnection);
            // All roles of the system are fetched once, so each DbRole can be filled from this
            // result set rather than from its own query.
            dbrsAllRoles = tableRoleInfo.getRoles(factory.getSystemInfo().getSystemId(), true, null);
            while (dbrs.next()) {
                // Creates one DbRole per assignment row, in the order the rows come back.
                lv_Roles.add(new DbRole(dbrs.getRow().getString("角色Id"), dbrsAllRoles, factory));
            }
        } catch(Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        return lv_Roles;
    }
    
    /**
     * 给一个菜单设置一组角色
     *
     * @param menu 菜单
     * @param roleIds 角色号码
     *
     * @return 成功返回true
     */
    public boolean setRoles(Menu menu, String[] roleIds) throws UnauthorizedException {
        boolean lb_Return = false;
        TableRoleAssign tableRoleAssign = new TableRoleAssign();
        
        DbConnection dbConnection;
        
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableRoleAssign.setDbConnection(dbConnection);
            // No MENU cache clear follows this call, unlike the menu writes above.
            lb_Return = tableRoleAssign.setMenuRoles(factory.getSystemInfo().getSystemId(), menu.getMenuId(), roleIds);
        } catch(Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        return lb_Return;
    }
    
    /**
     * 获得一个菜单的子菜单
     *
     * @param menu 菜单
     *
     * @return 子菜单表
     */
    public List getSubMenus(Menu menu) throws UnauthorizedException {
        DbConnection dbConnection;
        TableMenuInfo tableMenuInfo = new TableMenuInfo();
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableMenuInfo.setDbConnection(dbConnection);
            List lv_Return = new ArrayList();

            // Fetches the direct children of the given menu within the current system, with "T"
            // passed as the second filter argument.
            Collection<Row> lc_Menus = tableMenuInfo.getMenus(factory.getSystemInfo().getSystemId(), "T", menu.getMenuId());
            // A null collection yields an empty list rather than an error.
            if (lc_Menus != null) {
                String ls_SubMenuId = null;
                for (Iterator lit_Menus = lc_Menus.iterator() ; lit_Menus.hasNext() ; ) {
                    Row lr_Menu = (Row) lit_Menus.next();
                    if (StringUtils.isEmpty(ls_SubMenuId)) {
                        ls_SubMenuId = "";
                    } else {
                        ls_SubMenuId += ",";
                    }
                    ls_SubMenuId += lr_Menu.getString("菜单Id");
                }
                // Children are keyed by 菜单ID so that each DbMenu reads its own row from the map.
                Map lm_Menus = CollectionUtils.buildMapByKey(lc_Menus, "菜单ID");
                String[] ls_MenuId = StringUtils.split(ls_SubMenuId, ",");
                for (int i = 0 ; i < ls_MenuId.length ; i++) {
                    DbMenu ldm_menu = new DbMenu(ls_MenuId[i], lm_Menus, factory);
                    // Children sit one level below the parent: a parent at level 2 yields children
                    // at level 3.
                    ldm_menu.level = menu.getLevel() + 1;
                    Menu lm_menu = ldm_menu;
                    lv_Return.add(lm_menu);
                }
                return lv_Return;
            }
            return lv_Return;
        } catch(UnauthorizedException e) {
            throw e;
        } catch(Exception e) {
            SojaLog.log(SojaLevel.WARNING, "获得 " + menu.getMenuId() + " 子菜单出错" , e);
            throw new UnauthorizedException(e.getMessage());
        }
    }

      /**
     * 得到当前用户对应某一个权限下分配到的顶级子菜单。
     *
     * @param authorization 当前用户
     * @param menu menu
     * @return 分配到的权限下顶级子菜单的集合
     */
    public List getSubMenus(Authorization authorization, Menu menu) throws UnauthorizedException {
        // Without an authorization no user is known, so the call is refused before any query.
        if (authorization == null) {
            throw new UnauthorizedException();
        }
        
        // Starts from every child of the menu and keeps only those the user may see.
        List<Menu> subMenus = getSubMenus(menu);
        List<Menu> rightsSubMenus = new ArrayList();
        
        // Permissions come from the factory obtained for this authorization, not from the field
        // factory.
        SysManagerFactory sysmanagerFactory = SysManagerFactory.getInstance(authorization);
        // 取得当前用户所具有的权限
        Permissions perms = sysmanagerFactory.getPermissionsManager().getUserMenus(authorization.getUser());
        
        //取得子菜单的集合对子菜单循环进行判断，满足条件的放分配的子菜单集合中
        for(Menu subMenu : subMenus){
            String ls_MenuId = subMenu.getMenuId();
            
            Permission permOfUser = perms.getPermission(ls_MenuId);
            // 机能权限
            Permission permOfNeed = subMenu.getPermission();
            // Visibility rule: a menu with no required permission is visible, and NONE_RIGHTS
            // hides it from everyone. A user with no permission for this menu id cannot see it;
            // otherwise the user's permission must pass hasAdvanced against the required one.
            boolean lb_HaveRight = false;
            if (permOfNeed == null) {
                lb_HaveRight = true;
            } else if (permOfNeed.equals(Permission.NONE_RIGHTS)) {
            } else if (permOfUser == null) {
            } else {
                lb_HaveRight = permOfUser.hasAdvanced(permOfNeed);
            }
            if(lb_HaveRight){
            	rightsSubMenus.add(subMenu);
            }
        }
        // The kept menus stay in the order getSubMenus returned them.
        return rightsSubMenus;
    }
    
    /**
     * 得到当前用户对应所有子菜单集合
     *
     * @param authorization 当前用户
     * @return 所有子菜单的集合
     */
    public List getAllSubMenus(Authorization authorization) throws UnauthorizedException {
        // Refuses the call before any query when no authorization is given.
        if (authorization == null) {
            throw new UnauthorizedException();
        }
        SysManagerFactory sysmanagerFactory = SysManagerFactory.getInstance(authorization);
        // 取得当前用户所具有的权限
        Permissions perms = sysmanagerFactory.getPermissionsManager().getUserMenus(authorization.getUser());
        List<Menu> subMenus = new ArrayList();

        TableMenuInfo tableMenuInfo = new TableMenuInfo();
        DbConnection dbConnection;
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableMenuInfo.setDbConnection(dbConnection);
            // Fetches every menu of the system with the "T" filter, not just one parent's
            // children.
            List<Row> lc_Menus = tableMenuInfo.getAllMenus(factory.getSystemInfo().getSystemId(), "T");
            if (lc_Menus != null) {
                String ls_MenuId;
                for(Row rowMenu : lc_Menus){
                    ls_MenuId = rowMenu.getString("菜单ID");
                	// Each DbMenu is built straight from its own row, so no lookup map is needed
                	// here.
                	Menu ldm_menu = new DbMenu(ls_MenuId , rowMenu , factory);
                	
                	Permission permOfUser = perms.getPermission(ls_MenuId);
					//机能权限
					Permission permOfNeed = ldm_menu.getPermission();
					// Applies the same visibility rule as the two-argument getSubMenus.
					boolean lb_HaveRight = false;
					if(permOfNeed == null){
						lb_HaveRight = true;
					}else  if (permOfNeed.equals(Permission.NONE_RIGHTS)){
					}else if(permOfUser == null){
					}else {
						lb_HaveRight = permOfUser.hasAdvanced(permOfNeed);
					}
					if(lb_HaveRight){
                    	subMenus.add(ldm_menu);
	                }
                }
                return subMenus;
            }
            return subMenus;
            
        } catch(UnauthorizedException e) {
            // Error handling matches getSubMenus(Menu): UnauthorizedException passes through,
            // while other failures are logged and wrapped.
            throw e;
        } catch(Exception e) {
            SojaLog.log(SojaLevel.WARNING, "获得子菜单出错", e);
            throw new UnauthorizedException(e.getMessage());
        }
    }
}
