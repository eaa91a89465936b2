/*
 * Wraps a UserManager so that user lookups, account changes and system assignment pass permission
 * checks based on the current Authorization. Successful create, delete, rename and password
 * changes are also logged through the WorkRecordManager. Each is written as a SPECIAL record under
 * the current system and user, after the delegate call returns. Single-user lookups and createUser
 * wrap the returned User in a LocalUserProxy that shares the same Authorization. List methods
 * return the delegate's lists as they are.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserManager;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;
import soja.sysmanager.util.AuthCheck;

/**
 * 用户管理器的本地代理
 */
public class LocalUserManagerProxy implements UserManager {
    private UserManager mUserManager;
    private Authorization mAuthorization;
    /**
     * Receives the audit record for each successful create, delete, rename and password change;
     * permission changes and system assignment are not recorded.
     */
    private WorkRecordManager mWorkRecordManager;

    public LocalUserManagerProxy(UserManager userManager,
                                 Authorization authorization,
                                 WorkRecordManager workRecordManager) {
        mUserManager = userManager;
        mAuthorization = authorization;
        mWorkRecordManager = workRecordManager;
    }

    /**
     * 创建用户, 需要通过对单位的设置权限检查, 并记录工作日志.
     *
     * @param userId
     * @param userName
     * @param password
     * @param office
     * @return
     * @throws UnauthorizedException
     */
    @Override
    public User createUser(String userId, String userName, String password, Office office)
            throws UserAlreadyExistsException, OfficeNotFoundException, UnauthorizedException {
        // The office-setting check must pass before the user is created, and the work record
        // follows creation, so a refused or failed creation leaves no record.
        AuthCheck.checkOfficeSetting(mAuthorization, office);
        User user = mUserManager.createUser(userId, userName, password, office);
        mWorkRecordManager.createWorkRecord(mAuthorization.getSystemInfo(),
                mAuthorization.getUser(),
                WorkRecordFlag.SPECIAL, "系统管理",
                "建立用户 " + userId + "/" + userName);
        // The new user is wrapped so that later calls on it go through the same authorization.
        return new LocalUserProxy(user, mAuthorization);
    }

    /**
     * 根据用户标识值取得用户信息
     */
    @Override
    public User getUser(String userId) throws UserNotFoundException, UnauthorizedException {
        // Each single-user lookup here and below is wrapped in LocalUserProxy; this proxy adds no
        // check of its own before the lookup.
        User user = mUserManager.getUser(userId);
        return new LocalUserProxy(user, mAuthorization);
    }

    @Override
    public User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException {
        User user = mUserManager.getPureUser(userId);
        return new LocalUserProxy(user, mAuthorization);
    }

    /**
     * <p> 删除用户的权限规定:
     * <p/>
     * <p/>
     * <p> 1.需要系统权限
     * <p> 2.不能删除自己
     *
     * @param user
     * @throws UnauthorizedException
     */
    @Override
    public void deleteUser(User user) throws UnauthorizedException {
        // Three gates run in order: the AUTH_SETRIGHT user-setting check, advanced SYSTEM_RIGHTS,
        // and the target not being the caller. Even a system administrator therefore cannot delete
        // their own account.
        AuthCheck.checkUserSetting(mAuthorization, user, AuthCheck.AUTH_SETRIGHT);
        if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("没有删除用户的权限!");
        }
        if (mAuthorization.getUser().equals(user)) throw new UnauthorizedException("不能删除自己!");
        mUserManager.deleteUser(user);
        // The record text is read from the user object after the deletion call returns.
        mWorkRecordManager.createWorkRecord(mAuthorization.getSystemInfo(),
                mAuthorization.getUser(),
                WorkRecordFlag.SPECIAL, "系统管理",
                "删除用户 " + user.getUserId() + "/" + user.getUserName());

    }

    /**
     * <p>
     * <p>设置用户姓名的权限规定:
     * <p>
     * <p>1.用户自己
     * <p>2.系统管理员
     *
     * @param user
     * @param userName
     * @throws UnauthorizedException
     */
    @Override
    public void updateUserName(User user, String userName) throws UnauthorizedException {
        // The empty branches let the call through when callers rename themselves or hold
        // SYSTEM_RIGHTS; anyone else is refused before anything changes.
        if (mAuthorization.getUser().equals(user)) {
            // 本人设置
        } else if (mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            // 系统权限
        } else {
            throw new UnauthorizedException("无权限设置用户 " + user.getUserId() + " 的名称");
        }
        mUserManager.updateUserName(user, userName);
        // The record carries the new name passed in, not the previous one.
        mWorkRecordManager.createWorkRecord(mAuthorization.getSystemInfo(),
                mAuthorization.getUser(),
                WorkRecordFlag.SPECIAL, "系统管理",
                "重新设置用户 " + user.getUserId() + "/" + userName + " 的名称");

    }

    /**
     * <p>
     * <p>设置用户密码的权限规定:
     * <p>
     * <p>1.用户自己
     * <p>2.系统管理员
     *
     * @param user
     * @param password
     * @throws UnauthorizedException
     */
    @Override
    public void updateUserPassword(User user, String password) throws UnauthorizedException {
        AuthCheck.checkNotNull(mAuthorization);
        if (mAuthorization.getUser().equals(user)) {
            // 本人设置
        } else if (mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            // 系统权限
        } else {
            throw new UnauthorizedException("无权限设置用户 " + user.getUserId() + " 的密码");
        }
        // The password is trimmed before the length test, so one made only of spaces, such as "
        // ", becomes empty, has length 0 and is refused with UnauthorizedException. The trimmed
        // value is what gets stored.
        password = StringUtils.trim(password);
        if (StringUtils.length(password) < 1) {
            throw new UnauthorizedException("密码不能没有!");
        }
        mUserManager.updateUserPassword(user, password);
        // Only the user's id and name go into the record, never the password.
        mWorkRecordManager.createWorkRecord(mAuthorization.getSystemInfo(),
                mAuthorization.getUser(),
                WorkRecordFlag.SPECIAL, "系统管理",
                "重新设置用户 " + user.getUserId() + "/" + user.getUserName() + " 的密码");
    }

    /**
     * <p> 设置用户权限的权限规定:
     * <p/>
     * <p/>
     * <p> 1.用户自己(不能超出本人已有的权限)
     * <p> 2.系统管理员
     *
     * @param user
     * @param permission
     * @throws UnauthorizedException
     */
    @Override
    public void updateUserPermission(User user, Permission permission) throws UnauthorizedException {
        AuthCheck.checkNotNull(mAuthorization);
        Permission currPermission = mAuthorization.getUser().getPermission();
        // SYSTEM_RIGHTS is tested first, so an administrator may set any permission on any user,
        // themselves included. Without it only self-updates are allowed, and then only within the
        // caller's current rights.
        if (currPermission.hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            // 系统权限
        } else if (mAuthorization.getUser().equals(user)) {
            // 本人设置
            if (exceedsPermission(permission, currPermission)) {
                throw new UnauthorizedException("无权限设置用户 " + user.getUserId() + " 的权限");
            }
        } else {
            throw new UnauthorizedException("无权限设置用户 " + user.getUserId() + " 的权限");
        }
        // Unlike the name and password updates, a permission change writes no work record.
        mUserManager.updateUserPermission(user, permission);
    }

    /**
     * Returns true when target has any of SYSTEM, DBA, DATA or READ rights that current lacks,
     * testing them in that order; a null target returns false. Example: current has DATA_RIGHTS
     * but not DBA_RIGHTS and target has DBA_RIGHTS, so the second clause is true and the
     * self-update is refused.
     */
    private boolean exceedsPermission(Permission target, Permission current) {
        if (target == null) {
            return false;
        }
        return (target.hasAdvanced(Permission.SYSTEM_RIGHTS) && !current.hasAdvanced(Permission.SYSTEM_RIGHTS))
                || (target.hasAdvanced(Permission.DBA_RIGHTS) && !current.hasAdvanced(Permission.DBA_RIGHTS))
                || (target.hasAdvanced(Permission.DATA_RIGHTS) && !current.hasAdvanced(Permission.DATA_RIGHTS))
                || (target.hasAdvanced(Permission.READ_RIGHTS) && !current.hasAdvanced(Permission.READ_RIGHTS));
    }

    /**
     * 取得用户所允许使用的系统标识列表
     *
     * @param user
     * @return
     * @throws UnauthorizedException
     */
    @Override
    public List getUserSystemIds(User user) throws UnauthorizedException {
        // Forwarded without any authorization check in this proxy.
        return mUserManager.getUserSystemIds(user);
    }

    @Override
    public User getUserOutside(String userId) throws UserNotFoundException, UnauthorizedException {
        User user = mUserManager.getUserOutside(userId);
        return new LocalUserProxy(user, mAuthorization);
    }

    @Override
    public List getUsers() throws UnauthorizedException {
        // These list lookups forward with no check here and return whatever list the delegate
        // gives.
        return mUserManager.getUsers();
    }

    @Override
    public List getUsers(Office office) throws UnauthorizedException {
        return mUserManager.getUsers(office);
    }

    @Override
    public List getUsers(Role role) throws UnauthorizedException {
        return mUserManager.getUsers(role);
    }

    @Override
    public List getUsersOutside() throws UnauthorizedException {
        return mUserManager.getUsersOutside();
    }

    /**
     * 分配系统
     */
    @Override
    public boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
        // Only the AUTH_SETRIGHT user-setting check guards assignment; unlike revokeSystem,
        // callers may assign a system to themselves.
        AuthCheck.checkUserSetting(mAuthorization, user, AuthCheck.AUTH_SETRIGHT);
        return mUserManager.assignSystem(user, systemInfo);
    }

    /**
     * 回收系统
     */
    @Override
    public boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
        AuthCheck.checkUserSetting(mAuthorization, user, AuthCheck.AUTH_SETRIGHT);
        // This self-check compares the target with the passport's user rather than getUser(). It
        // refuses a revoke aimed at the caller's own account even after the setting check has
        // passed.
        if (mAuthorization.getPassport().getUser().equals(user)) {
            throw new UnauthorizedException("不允许操作自身用户!");
        }
        return mUserManager.revokeSystem(user, systemInfo);
    }
}//End LocalUserManagerProxy
