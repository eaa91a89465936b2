/*
 * Wraps a RoleManager, applying permission checks from the current Authorization before forwarding
 * each call. Creating and deleting roles is limited to a caller with advanced SYSTEM_RIGHTS whose
 * office has no parent office. Lookups forward with at most a non-null authorization check, and
 * listing a user's roles always uses the logged-in user.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleManager;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 角色管理器的本地代理
 */
public class LocalRoleManagerProxy implements RoleManager {
    private RoleManager mRoleManager;
    private Authorization mAuthorization;

    public LocalRoleManagerProxy(RoleManager roleManager, Authorization authorization) {
        mRoleManager = roleManager;
        mAuthorization = authorization;
    }

    /**
     * Lookup by id forwards with no authorization check.
     */
    @Override
    public Role getRole(String roleId) throws RoleNotFoundException, UnauthorizedException {
        return mRoleManager.getRole(roleId);
    }

    @Override
    public Role createRole(String roleId, String roleName, String roleNote, String orderId)
            throws RoleAlreadyExistsException, UnauthorizedException {

        try {
            AuthCheck.checkNotNull(mAuthorization);
            // Both conditions must hold to proceed: advanced SYSTEM_RIGHTS and an office whose
            // getOfficeParent() is null. A system administrator in a child office is still
            // refused.
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)
                    || mAuthorization.getUser().getOffice().getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理角色的信息");
            }
        } catch (OfficeNotFoundException e) {
            // Resolving the parent office can throw OfficeNotFoundException. It is logged at
            // WARNING and surfaced as a generic UnauthorizedException, so the caller sees only an
            // authorization failure.
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
        return mRoleManager.createRole(roleId, roleName, roleNote, orderId);
    }

    @Override
    public boolean deleteRole(String roleId) throws RoleNotFoundException, UnauthorizedException {
        try {
            AuthCheck.checkNotNull(mAuthorization);
            // Same top-level system administrator rule as createRole, checked before anything is
            // deleted.
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)
                    || mAuthorization.getUser().getOffice().getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理角色的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
        return mRoleManager.deleteRole(roleId);
    }

    /**
     * 取得当前登录用户的角色(不使用传入的用户)
     * <p>
     * @param user
     * @return
     * @throws UnauthorizedException
     */
    @Override
    public List getRoles(User user) throws UnauthorizedException {
        AuthCheck.checkNotNull(mAuthorization);
        // The user argument is ignored: roles are always looked up for the logged-in user, so a
        // caller cannot list another user's roles through this proxy.
        User currUser = mAuthorization.getUser();
        return mRoleManager.getRoles(currUser);

    }

    /**
     * 取得所有的角色
     *
     * @return
     * @throws UnauthorizedException
     */
    @Override
    public List getRoles() throws UnauthorizedException {
        // Only requires that an authorization be present; no rights level is checked for listing
        // every role.
        AuthCheck.checkNotNull(mAuthorization);
        return mRoleManager.getRoles();
    }
}
