/*
 * Manages menus by calling the remote SysManagerLogicalService, fetched from RemoteManager on each
 * call, and passing the Authorization given at construction. Returned menus are wrapped in
 * RemoteMenuProxy with the same Authorization, so later calls on them also reach the remote
 * service under that identity. Lists are wrapped element by element through toRemoteMenuList.
 * Delete, move and role assignment return the service's boolean directly. The getSubMenus overload
 * and getAllSubMenus that take an Authorization use it in place of the stored one, both for the
 * service call and for the wrapped results.
 */
package soja.sysmanager.proxy.remote;

import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.webservice.RemoteManager;
import soja.sysmanager.webservice.SysManagerLogicalService;

public class RemoteMenuManagerProxy implements MenuManager  {

    private Authorization authorization;

    public RemoteMenuManagerProxy(Authorization authorization)  {
        this.authorization = authorization;
    }

    public List getMenus(Role role) throws UnauthorizedException  {
        // The service is looked up on each call rather than held in a field.
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();

        return toRemoteMenuList(sms.getMenus(this.authorization, role), authorization);
    }

    public Menu getMenu(String menuId) throws UnauthorizedException, MenuNotFoundException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // The service result is wrapped as it comes back, with no check.
        return new RemoteMenuProxy(sms.getMenu(this.authorization, menuId), this.authorization);
    }

    public Menu getMainMenu() throws UnauthorizedException, MenuNotFoundException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return new RemoteMenuProxy(sms.getMainMenu(this.authorization), this.authorization);
    }

    public Menu createMenu(String menuId, String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return new RemoteMenuProxy(sms.createMenu(this.authorization, menuId, parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission), this.authorization);
    }

    public boolean deleteMenu(Menu menu) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.deleteMenu(this.authorization, menu);
    }

    public boolean moveTo(Menu menu, Menu parent) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.moveMenuTo(this.authorization, menu, parent);
    }

    public List getRoles(String menuId) throws UnauthorizedException  {
        List list;
        // An empty menu id returns a new empty list without calling the remote service.
        if (StringUtils.isEmpty(menuId))  {
            list = new ArrayList();
        } 
        else  {
            SysManagerLogicalService sms = RemoteManager.getSysManagerService();

            try {
				// The menu is fetched first because getMenuRoles takes a Menu rather than an id,
				// so this path makes two remote calls.
				Menu menu = getMenu(menuId);
	            list = sms.getMenuRoles(this.authorization, menu);
			} catch (MenuNotFoundException e) {
				// MenuNotFoundException is rethrown as UnauthorizedException with the original as
				// its cause, because getRoles declares only UnauthorizedException; callers can't
				// tell a missing menu from a refusal by exception type.
				throw new UnauthorizedException(e);
			}
        }
        return list;
    }

    public boolean setRoles(Menu menu, String[] roleIds) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.setRoles(this.authorization, menu, roleIds);
    }

    public List getSubMenus(Menu menu) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return RemoteMenuManagerProxy.toRemoteMenuList(sms.getSubMenus(this.authorization, menu), this.authorization);
    }

    /**
     * Uses the Authorization argument, not the stored field, both for the service call and for the
     * returned proxies.
     */
    public List getSubMenus(Authorization authorization, Menu menu) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return RemoteMenuManagerProxy.toRemoteMenuList(sms.getSubMenus(authorization, menu), authorization);
    }

    /**
     * Wraps each element in order into a new ArrayList. Every element must be a Menu or the cast
     * throws ClassCastException, and a null list throws NullPointerException. For example, three
     * menus give a three-element list of RemoteMenuProxy sharing one Authorization.
     */
    private static List toRemoteMenuList(List menus, Authorization authorization)  {
        List ll_ProxyMenuList = new ArrayList();
        for (int i = 0;  i < menus.size();  i++)  {
            ll_ProxyMenuList.add(new RemoteMenuProxy((Menu)menus.get(i), authorization));
        }
        return ll_ProxyMenuList;
    }

    public List getAllSubMenus(Authorization authorization) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return toRemoteMenuList(sms.getAllSubMenus(authorization), authorization);
    }
}
