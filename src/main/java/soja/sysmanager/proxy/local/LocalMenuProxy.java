/*
 * Wraps a single Menu for one Authorization and lets every getter through to the wrapped menu
 * unchanged. Only set is guarded: it needs a user with advanced SYSTEM_RIGHTS in an office that
 * has no parent. A failed office lookup during that check is logged and reported as
 * UnauthorizedException. Menus reached through getParentMenu or getSubMenus come back from the
 * delegate unwrapped.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.util.AuthCheck;

public class LocalMenuProxy implements Menu {

	/**
	 * Serialization version id; changing it breaks reading instances serialized under the current
	 * value.
	 */
	private static final long serialVersionUID = 4900284057005856672L;

	private Menu menu;
	private Authorization authorization;

    public LocalMenuProxy(Menu menu, Authorization authorization) {
        this.menu = menu;
        this.authorization = authorization;
    }

    public String getMenuId() throws UnauthorizedException {
        return menu.getMenuId();
    }

    public String getParentMenuId() throws UnauthorizedException {
        return menu.getParentMenuId();
    }

    public Menu getParentMenu() throws UnauthorizedException {
        return menu.getParentMenu();
    }

    public int getLevel() throws UnauthorizedException {
        return menu.getLevel();
    }

    public String getMenuName() throws UnauthorizedException {
        return menu.getMenuName();
    }

    public String getMenuNum() throws UnauthorizedException {
        return menu.getMenuNum();
    }

    public String getOperatorType() throws UnauthorizedException {
        return menu.getOperatorType();
    }

    public String getOperatorLink() throws UnauthorizedException {
        return menu.getOperatorLink();
    }

    public String getOtherProp() throws UnauthorizedException {
        return menu.getOtherProp();
    }

    public Permission getPermission() throws UnauthorizedException {
        return menu.getPermission();
    }

    public void set(String parentMenuId, String menuName, String menuNum,
            String operatorType, String operatorLink, String otherProp,
            Permission permission) throws UnauthorizedException {
        // 只有顶级单位的系统管理员才能修改菜单
        try {
            AuthCheck.checkNotNull(authorization);
            // The check runs before menu.set, so a refused caller leaves every field of the
            // wrapped menu untouched.
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS) || authorization.getUser().getOffice().getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
        menu.set(parentMenuId, menuName, menuNum, operatorType, operatorLink,
                otherProp, permission);
    }

    public List getSubMenus() throws UnauthorizedException {
        return menu.getSubMenus();
    }

    /**
     * The parameter shadows the field, so the caller's authorization, not the bound one, reaches
     * the delegate.
     */
    public List getSubMenus(Authorization authorization) throws UnauthorizedException {
        return menu.getSubMenus(authorization);
    }
}
