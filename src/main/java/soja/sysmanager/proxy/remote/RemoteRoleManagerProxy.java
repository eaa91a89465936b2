/*
 * Manages roles through the remote SysManagerLogicalService, sending the Authorization given at
 * construction with each request. Single roles and each element of a role list are wrapped in
 * RemoteRoleProxy with the same Authorization, so calls on them carry it too; delete returns the
 * service's boolean unchanged.
 */
package soja.sysmanager.proxy.remote;

import java.util.ArrayList;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleManager;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.User;
import soja.sysmanager.webservice.RemoteManager;
import soja.sysmanager.webservice.SysManagerLogicalService;

public class RemoteRoleManagerProxy implements RoleManager  {

    private Authorization authorization;
    
    public RemoteRoleManagerProxy(Authorization authorization)  {
        this.authorization = authorization;
    }

    public Role getRole(String roleId) throws RoleNotFoundException, UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // A missing role surfaces as the service's RoleNotFoundException; a returned role is
        // wrapped as it comes.
        return new RemoteRoleProxy(sms.getRole(this.authorization, roleId), this.authorization);
    }

    public Role createRole(String roleId, String roleName, String roleNote, String orderId) throws RoleAlreadyExistsException, UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return new RemoteRoleProxy(sms.createRole(this.authorization, roleId, roleName, roleNote, orderId), this.authorization);
    }

    public boolean deleteRole(String roleId) throws RoleNotFoundException, UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // The role is deleted by id without fetching it first.
        return sms.deleteRole(this.authorization, roleId);
    }

    public List getRoles(User user) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // The user's roles are copied into a new list, each one wrapped, keeping the size and
        // order of the service's list.
        List ll_Roles = sms.getRolesByUser(this.authorization, user);
        List ll_ReturnRoles = new ArrayList();
        for (int i = 0;  i < ll_Roles.size();  i++)  {
            ll_ReturnRoles.add(new RemoteRoleProxy((Role)ll_Roles.get(i), this.authorization));
        }
        return ll_ReturnRoles;
    }

    public List getRoles() throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // Same wrapping as getRoles(User), applied to the list from the service's getRoles.
        List ll_Roles = sms.getRoles(this.authorization);
        List ll_ReturnRoles = new ArrayList();
        for (int i = 0;  i < ll_Roles.size();  i++)  {
            ll_ReturnRoles.add(new RemoteRoleProxy((Role)ll_Roles.get(i), this.authorization));
        }
        return ll_ReturnRoles;
    }
}
