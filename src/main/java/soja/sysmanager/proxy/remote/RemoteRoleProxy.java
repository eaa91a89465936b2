/*
 * Wraps a Role so that its id is read locally while changes go to the remote system-management
 * service with the stored authorization. The proxy itself performs no permission check.
 */
package soja.sysmanager.proxy.remote;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Role;
import soja.sysmanager.webservice.RemoteManager;
import soja.sysmanager.webservice.SysManagerLogicalService;

public class RemoteRoleProxy implements Role  {

    private static final long serialVersionUID = -2370158427165722313L;
    private Role role;
    private Authorization authorization;

    public RemoteRoleProxy(Role role, Authorization authorization)  {
        this.role = role;
        this.authorization = authorization;
    }

    public String getRoleId()  {
        return this.role.getRoleId();
    }

    public void set(String roleName, String roleNote, String orderId) throws UnauthorizedException  {
        // RemoteManager builds a new Burlap client from the configured URL on each call. The
        // client is handed the authorization, the wrapped role and the new name, note and order
        // id.
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        sms.setRole(this.authorization, this.role, roleName, roleNote, orderId);
    }
}
