/*
 * Guards a MenuManager for one bound Authorization. Read calls pass straight to the wrapped
 * manager and return its results unwrapped. The four changing calls (createMenu, deleteMenu,
 * moveTo and setRoles) first require that the authorized user has advanced SYSTEM_RIGHTS and
 * belongs to an office with no parent. An OfficeNotFoundException raised while resolving that
 * office is logged as a warning and rethrown as UnauthorizedException, so callers see one
 * exception type.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.util.AuthCheck;

public class LocalMenuManagerProxy implements MenuManager {

    private MenuManager menuManager;
    /**
     * Fixed at construction and used only by the write checks; the read methods ignore it.
     */
    private Authorization authorization;

    public LocalMenuManagerProxy(MenuManager menuManager, Authorization authorization) {
        this.menuManager = menuManager;
        this.authorization = authorization;
    }

    /**
     * Listing by role has no guard, so any holder of this proxy can read which menus a role sees.
     */
    public List getMenus(Role role) throws UnauthorizedException {
        return menuManager.getMenus(role);
    }

    public Menu getMenu(String menuId) throws UnauthorizedException,
            MenuNotFoundException {
        return menuManager.getMenu(menuId);
    }

    public Menu getMainMenu() throws UnauthorizedException,
            MenuNotFoundException {
        return menuManager.getMainMenu();
    }

    public Menu createMenu(String menuId, String parentMenuId,
            String menuName, String menuNum, String operatorType,
            String operatorLink, String otherProp, Permission permission)
            throws UnauthorizedException {
        // 只有顶级单位的系统管理员才能添加菜单项目
        try {
            AuthCheck.checkNotNull(authorization);
            // Both parts must pass. A user with system rights whose office has a parent is
            // refused, and so is a top-level user without those rights. The office lookup here is
            // what can raise OfficeNotFoundException.
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS) || authorization.getUser().getOffice().getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            // The cause is kept only in the log; the thrown exception carries a generic message.
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }

        return menuManager.createMenu(menuId, parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp,
                permission);
    }

    public boolean deleteMenu(Menu menu) throws UnauthorizedException {
        // 只有顶级单位的系统管理员才能删除菜单
        try {
            // Same top-level administrator check as createMenu, repeated inline in each write
            // method, so a change to the rule must be made in all four.
            AuthCheck.checkNotNull(authorization);
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS) || authorization.getUser().getOffice().getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
        return menuManager.deleteMenu(menu);
    }

    public boolean moveTo(Menu menu, Menu parent)
            throws UnauthorizedException {
        // 只有顶级单位的系统管理员才能移动菜单
        try {
            AuthCheck.checkNotNull(authorization);
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS) || authorization.getUser().getOffice().getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
        return menuManager.moveTo(menu, parent);
    }

    public List getRoles(String menuId) throws UnauthorizedException {
        return menuManager.getRoles(menuId);
    }

    public boolean setRoles(Menu menu, String[] roleIds) throws UnauthorizedException {
        // 只有顶级单位的系统管理员才能设置菜单的相关角色
        try {
            AuthCheck.checkNotNull(authorization);
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS) || authorization.getUser().getOffice().getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
        return menuManager.setRoles(menu, roleIds);
    }

    public List getSubMenus(Menu menu) throws UnauthorizedException {
        return menuManager.getSubMenus(menu);
    }

    /**
     * Hands the caller-supplied authorization to the delegate; the one bound to this proxy plays
     * no part.
     */
    public List getSubMenus(Authorization authorization, Menu menu) throws UnauthorizedException {
        return menuManager.getSubMenus(authorization, menu);
    }

    public List getAllSubMenus(Authorization authorization)
            throws UnauthorizedException {
        return menuManager.getAllSubMenus(authorization);
    }
}
