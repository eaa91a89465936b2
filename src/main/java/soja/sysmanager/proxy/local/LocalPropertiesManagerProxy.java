/*
 * Guards a wrapped PropertiesManager: each method takes the current user from the Authorization
 * given at construction and checks that user's Permission against the target office or user. Only
 * then does it forward the call unchanged to the delegate. Reads of office or user properties
 * require advanced READ_RIGHTS. Writes and deletes first run an AuthCheck setting check with
 * AUTH_OTHER. They then require DBA_RIGHTS for the caller's own office, DATA_RIGHTS for the
 * caller's own user, and SYSTEM_RIGHTS when the target is another office or user. A failed check
 * throws UnauthorizedException before the delegate is called.
 */
package soja.sysmanager.proxy.local;

import java.util.Properties;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 属性管理器的本地代理
 */
public class LocalPropertiesManagerProxy implements PropertiesManager {
    /**
     * Backing manager that stores the properties; it is reached only after a permission check
     * passes.
     */
    private PropertiesManager mPropertiesManager;
    /**
     * Session authorization whose getUser() supplies the caller's office and Permission for every
     * check below.
     */
    private Authorization mAuthorization;

    public LocalPropertiesManagerProxy(PropertiesManager propertiesManager, Authorization authorization) {
        mPropertiesManager = propertiesManager;
        mAuthorization = authorization;
    }

    /**
     * 取得单位的属性.
     * <p/>
     * 条件： 同一个单位或者不同的单位，都需要有提升后的读权限.
     *
     * @param office
     * @param name
     * @throws UnauthorizedException
     */
    @Override
    public String getOfficeProperty(Office office, String name) throws UnauthorizedException {
        // Runs before any getUser() call on mAuthorization in this method.
        AuthCheck.checkNotNull(mAuthorization);
        // Both the same-office and the other-office branch demand advanced READ_RIGHTS, so a
        // caller without it is refused whichever office is asked for.
        if (mAuthorization.getUser().getOffice().equals(office)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("没有权限读取单位的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
            throw new UnauthorizedException("没有权限读取单位的属性!");
        }
        // Reached only when the read check passed; the value comes straight from the delegate.
        return mPropertiesManager.getOfficeProperty(office, name);
    }

    /**
     * 取得单位的属性.
     * <p/>
     * <p/>
     * 条件： 同一个单位或者不同的单位，都需要有提升后的读权限.
     *
     * @param office
     */
    @Override
    public Properties getOfficeProperties(Office office) throws UnauthorizedException {
        // Same gate as getOfficeProperty: READ_RIGHTS is required whether or not office is the
        // caller's own.
        AuthCheck.checkNotNull(mAuthorization);
        if (mAuthorization.getUser().getOffice().equals(office)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("没有权限读取单位的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
            throw new UnauthorizedException("没有权限读取单位的属性!");
        }
        return mPropertiesManager.getOfficeProperties(office);
    }

    /**
     * 设置单位属性.
     * <p/>
     * <p/>
     * 条件： (1) 同一个单位的，有DBA权限即可; (2) 不同的单位，有系统权限.
     * <p/>
     *
     * @param office
     * @param name
     * @param value
     * @throws UnauthorizedException
     */
    @Override
    public void setOfficeProperty(Office office, String name, String value) throws UnauthorizedException {
        // The AuthCheck office-setting check with AUTH_OTHER runs first, and the rights test below
        // is applied on top of it, so both must pass.
        AuthCheck.checkOfficeSetting(mAuthorization, office, AuthCheck.AUTH_OTHER);
        // The caller's own office, compared with equals, needs DBA_RIGHTS; any other office needs
        // SYSTEM_RIGHTS. Example: a user holding DBA_RIGHTS but not SYSTEM_RIGHTS may set a
        // property on their own office but gets UnauthorizedException for a different one.
        if (mAuthorization.getUser().getOffice().equals(office)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.DBA_RIGHTS)) {
                throw new UnauthorizedException("没有权限设置单位的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("没有权限设置单位的属性!");
        }
        // Written only after both checks pass, so a refused caller leaves the stored properties
        // untouched.
        mPropertiesManager.setOfficeProperty(office, name, value);
    }

    /**
     * 设置单位属性.
     * <p/>
     * <p/>
     * 条件： (1) 同一个单位的，有DBA权限即可; (2) 不同的单位，有系统权限.
     * <p/>
     *
     * @param office
     * @param nameLike
     * @param value
     * @throws UnauthorizedException
     */
    @Override
    public void setOfficeProperties(Office office, String nameLike, String value) throws UnauthorizedException {
        // Same two-stage gate as setOfficeProperty; nameLike and value are handed to the delegate
        // unchanged, and how nameLike selects names is left to it.
        AuthCheck.checkOfficeSetting(mAuthorization, office, AuthCheck.AUTH_OTHER);
        if (mAuthorization.getUser().getOffice().equals(office)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.DBA_RIGHTS)) {
                throw new UnauthorizedException("没有权限设置单位的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("没有权限设置单位的属性!");
        }
        mPropertiesManager.setOfficeProperties(office, nameLike, value);
    }

    /**
     * 清除(删除)单位的属性.
     *
     * @param office
     * @throws UnauthorizedException
     */
    @Override
    public void deleteOfficeProperties(Office office) throws UnauthorizedException {
        // Deleting all of an office's properties follows the rule for setting one: DBA_RIGHTS for
        // the caller's own office, SYSTEM_RIGHTS for any other.
        AuthCheck.checkOfficeSetting(mAuthorization, office, AuthCheck.AUTH_OTHER);
        if (mAuthorization.getUser().getOffice().equals(office)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.DBA_RIGHTS)) {
                throw new UnauthorizedException("没有权限删除单位的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("没有权限删除单位的属性!");
        }
        mPropertiesManager.deleteOfficeProperties(office);
    }

    /**
     * 读取用户的属性
     * 条件： 同一个用户或者不同的用户，都需要有提升后的读权限.
     * <p>
     * @param user
     * @param name
     * @throws UnauthorizedException
     */
    @Override
    public String getUserProperty(User user, String name) throws UnauthorizedException {
        AuthCheck.checkNotNull(mAuthorization);
        // Compares the caller with the target user itself rather than with their offices; either
        // way advanced READ_RIGHTS is required.
        if (mAuthorization.getUser().equals(user)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("没有权限读取用户的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
            throw new UnauthorizedException("没有权限读取用户的属性!");
        }
        return mPropertiesManager.getUserProperty(user, name);
    }

    /**
     * 读取用户的属性
     * <p>
     * @param user
     * @throws UnauthorizedException
     */
    @Override
    public Properties getUserProperties(User user) throws UnauthorizedException {
        // Same READ_RIGHTS gate as getUserProperty, returning the delegate's whole Properties for
        // the user.
        AuthCheck.checkNotNull(mAuthorization);
        if (mAuthorization.getUser().equals(user)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("没有权限读取用户的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
            throw new UnauthorizedException("没有权限读取用户的属性!");
        }
        return mPropertiesManager.getUserProperties(user);
    }

    /**
     * 设置用户属性.
     * <p/>
     * <p/>
     * 条件： (1) 同一个用户的，有数据权限即可; (2) 不同的用户，有系统权限.
     * <p/>
     *
     * @param user
     * @param name
     * @param value
     * @throws UnauthorizedException
     */
    @Override
    public void setUserProperty(User user, String name, String value) throws UnauthorizedException {
        // The AUTH_OTHER user-setting check comes first, then the rights test: DATA_RIGHTS is
        // enough to change one's own properties, while another user's properties need
        // SYSTEM_RIGHTS.
        AuthCheck.checkUserSetting(mAuthorization, user, AuthCheck.AUTH_OTHER);
        if (mAuthorization.getUser().equals(user)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.DATA_RIGHTS)) {
                throw new UnauthorizedException("没有权限设置用户的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("没有权限设置用户的属性!");
        }
        mPropertiesManager.setUserProperty(user, name, value);
    }

    /**
     * 设置用户属性.
     * <p/>
     * <p/>
     * 条件： (1) 同一个用户的，有数据权限即可; (2) 不同的用户，有系统权限.
     * <p/>
     *
     * @param user
     * @param nameLike
     * @param value
     * @throws UnauthorizedException
     */
    @Override
    public void setUserProperties(User user, String nameLike, String value) throws UnauthorizedException {
        // Same rule as setUserProperty; the nameLike pattern is passed to the delegate without
        // inspection.
        AuthCheck.checkUserSetting(mAuthorization, user, AuthCheck.AUTH_OTHER);
        if (mAuthorization.getUser().equals(user)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.DATA_RIGHTS)) {
                throw new UnauthorizedException("没有权限设置用户的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("没有权限设置用户的属性!");
        }
        mPropertiesManager.setUserProperties(user, nameLike, value);
    }

    /**
     * 清除(删除)用户的属性.
     *
     * @param user
     * @throws UnauthorizedException
     */
    @Override
    public void deleteUserProperties(User user) throws UnauthorizedException {
        // Removing a user's properties follows the set rule, applied after the AUTH_OTHER
        // user-setting check: DATA_RIGHTS on oneself, SYSTEM_RIGHTS on anyone else.
        AuthCheck.checkUserSetting(mAuthorization, user, AuthCheck.AUTH_OTHER);
        if (mAuthorization.getUser().equals(user)) {
            if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.DATA_RIGHTS)) {
                throw new UnauthorizedException("没有权限删除用户的属性!");
            }
        } else if (!mAuthorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("没有权限删除用户的属性!");
        }
        // Runs only once every check has passed, so a refusal deletes nothing.
        mPropertiesManager.deleteUserProperties(user);
    }
}
