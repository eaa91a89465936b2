/*
 * Represents one menu on the client side. Simple getters read the wrapped Menu, while going to the
 * parent or children and changing fields call the remote SysManagerLogicalService under the stored
 * Authorization. Each menu returned is wrapped again in a RemoteMenuProxy, so any part of the tree
 * a caller walks keeps going to the remote service.
 */
package soja.sysmanager.proxy.remote;

import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.webservice.RemoteManager;
import soja.sysmanager.webservice.SysManagerLogicalService;

public class RemoteMenuProxy implements Menu  {

    private static final long serialVersionUID = 4900284057005856672L;
    /**
     * The menu as received; the getters read it with no remote call.
     */
    private Menu menu;
    private Authorization authorization;

    public RemoteMenuProxy(Menu menu, Authorization authorization)  {
        this.menu = menu;
        this.authorization = authorization;
    }

    public String getMenuId() throws UnauthorizedException  {
        return this.menu.getMenuId();
    }

    public String getParentMenuId() throws UnauthorizedException  {
        return this.menu.getParentMenuId();
    }

    public Menu getParentMenu() throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // The parent is fetched from the remote service, not found through getParentMenuId, and is
        // wrapped as returned.
        Menu parentMenu = sms.getParentMenu(this.authorization, this.menu);
        return new RemoteMenuProxy(parentMenu, this.authorization);
    }

    public int getLevel() throws UnauthorizedException  {
        return this.menu.getLevel();
    }

    public String getMenuName() throws UnauthorizedException  {
        return this.menu.getMenuName();
    }

    public String getMenuNum() throws UnauthorizedException  {
        return this.menu.getMenuNum();
    }

    public String getOperatorType() throws UnauthorizedException  {
        return this.menu.getOperatorType();
    }

    public String getOperatorLink() throws UnauthorizedException  {
        return this.menu.getOperatorLink();
    }

    public String getOtherProp() throws UnauthorizedException  {
        return this.menu.getOtherProp();
    }

    public Permission getPermission() throws UnauthorizedException  {
        return this.menu.getPermission();
    }

    public void set(String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // The change goes only to the remote service; nothing in this method assigns the wrapped
        // menu's fields.
        sms.setMenu(this.authorization, this.menu, parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
    }

    public List getSubMenus() throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        List ll_SubMenus = sms.getSubMenus(this.authorization, this.menu);
        List ll_ReturnMenus = new ArrayList();
        // Each child is wrapped with this proxy's Authorization, keeping the order the service
        // gave.
        for (int i = 0;  i < ll_SubMenus.size();  i++)  {
            ll_ReturnMenus.add(new RemoteMenuProxy((Menu)ll_SubMenus.get(i), this.authorization));
        }
        return ll_ReturnMenus;
    }

    public List getSubMenus(Authorization authorization) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // The passed Authorization is used both for the lookup and for the returned children, so
        // calls made through those children use it rather than this proxy's.
        List ll_SubMenus = sms.getSubMenus(authorization, this.menu);
        List ll_ReturnMenus = new ArrayList();
        for (int i = 0;  i < ll_SubMenus.size();  i++)  {
            ll_ReturnMenus.add(new RemoteMenuProxy((Menu)ll_SubMenus.get(i), authorization));
        }
        return ll_ReturnMenus;
    }
}
