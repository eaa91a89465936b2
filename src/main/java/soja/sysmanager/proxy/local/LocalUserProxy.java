/*
 * Wraps a User so that each change, and reads of the office and permission, are checked against
 * the rights of the acting user held in an Authorization before reaching the wrapped User. Most
 * guarded methods choose the right by comparing the wrapped user's id with the acting user's id:
 * acting on oneself needs READ_RIGHTS, while acting on someone else needs SYSTEM_RIGHTS, or
 * DBA_RIGHTS for the office. Changing permissions and assigning or revoking systems need
 * SYSTEM_RIGHTS whoever the target is. A returned office is wrapped in LocalOfficeProxy with the
 * same Authorization, so its methods also carry this Authorization.
 */
package soja.sysmanager.proxy.local;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;

public class LocalUserProxy implements User  {

    private static final long serialVersionUID = 6375959309744577002L;
    /**
     * The wrapped user; a guarded call reaches it only after its check passes.
     */
    private User user;
    /**
     * Supplies the acting user whose id and Permission decide each check; both are read again on
     * every guarded call, not stored here.
     */
    private Authorization authorization;

    public LocalUserProxy(User user, Authorization authorization)  {
        this.user = user;
        this.authorization = authorization;
    }

    public String getUserId()  {
        return this.user.getUserId();
    }

    public String getUserName()  {
        return this.user.getUserName();
    }

    public void setUserName(String username) throws UnauthorizedException  {
        // The wrapped user's id must be non-null, since equals is called on it. For example, user
        // A renaming A needs READ_RIGHTS, but A renaming B needs SYSTEM_RIGHTS.
        if (this.getUserId().equals(authorization.getUser().getUserId()))  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS))  {
                throw new UnauthorizedException("读取自己用户的信息, 则需要 READ_RIGHTS 权限");
            }
        }  
        else  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))  {
                throw new UnauthorizedException("读取其他用户的信息, 则需要 SYSTEM_RIGHTS 权限");
            }
        }

        // Reached only when the check passes; a thrown UnauthorizedException leaves the name as it
        // was.
        this.user.setUserName(username);
    }

    public void setPassword(String password) throws UnauthorizedException  {
        // Same self-or-other rule as setUserName, but the exceptions here carry no message.
        if (this.getUserId().equals(authorization.getUser().getUserId()))  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS))  {
                throw new UnauthorizedException();
            }
        }  
        else  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))  {
                throw new UnauthorizedException();
            }
        }

        this.user.setPassword(password);
    }

    public Office getOffice() throws UnauthorizedException  {
        if (this.getUserId().equals(authorization.getUser().getUserId()))  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS))  {
                throw new UnauthorizedException("读取自己用户的单位信息，需要 READ_RIGHTS 权限");
            }
        }  
        else  {
            // Another user's office needs DBA_RIGHTS, not the SYSTEM_RIGHTS used for names and
            // passwords.
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.DBA_RIGHTS))  {
                throw new UnauthorizedException("读取其他用户的单位信息，需要 DBA_RIGHTS 权限");
            }
        }

        Office office = this.user.getOffice();
        // A null office is returned as null, so callers must test for it; a non-null office is
        // wrapped so it carries the same Authorization.
        return office == null ? null : new LocalOfficeProxy(office, authorization);
    }

    public void setOffice(Office office) throws UnauthorizedException  {
        if (this.getUserId().equals(authorization.getUser().getUserId()))  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS))  {
                throw new UnauthorizedException("设置自己用户的单位信息，需要 READ_RIGHTS 权限");
            }
        }  
        else  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.DBA_RIGHTS))  {
                throw new UnauthorizedException("设置其他用户的单位信息，需要 DBA_RIGHTS 权限");
            }
        }

        // The office argument is passed on as given.
        this.user.setOffice(office);
    }

    public Permission getPermission() throws UnauthorizedException  {
        if (this.getUserId().equals(authorization.getUser().getUserId()))  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS))  {
                throw new UnauthorizedException("读取自己用户的权限，需要 READ_RIGHTS 权限");
            }
        }  
        else  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))  {
                throw new UnauthorizedException("读取其他用户的权限，需要 SYSTEM_RIGHTS 权限");
            }
        }

        // The Permission is returned without any proxy wrapping.
        return this.user.getPermission();
    }

    public void setPermission(Permission permission) throws UnauthorizedException  {
        // No self-or-other split here: even changing one's own permission needs SYSTEM_RIGHTS.
        if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))  {
            throw new UnauthorizedException("设置用户的权限，需要 SYSTEM_RIGHTS 权限");
        }
        this.user.setPermission(permission);
    }

    public String toString()  {
        return this.user.toString();
    }

    public boolean isAnonymous()  {
        return this.user.isAnonymous();
    }

    public List getSystemIds()  {
        return this.user.getSystemIds();
    }

    public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException  {
        // Assigning and revoking systems need SYSTEM_RIGHTS for any target, like setPermission;
        // the boolean comes from the wrapped user.
        if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))  {
            throw new UnauthorizedException("分配用户的系统，需要 SYSTEM_RIGHTS 权限");
        }
        return this.user.assignSystem(systemInfo);
    }

    public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException  {
        if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))  {
            throw new UnauthorizedException("撤销用户的系统，需要 SYSTEM_RIGHTS 权限");
        }
        return this.user.revokeSystem(systemInfo);
    }

    /**
     * An overload taking User, not an override of Object.equals; the comparison is left to the
     * wrapped user.
     */
    public boolean equals(User otherUser)  {
        return this.user.equals(otherUser);
    }

    /**
     * Property reads go through with no rights check, unlike setUserProperty below.
     */
    public Properties getUserProperties() throws UnauthorizedException  {
        return this.user.getUserProperties();
    }

    public String getUserProperty(String key) throws UnauthorizedException  {
        return this.user.getUserProperty(key);
    }

    public void setUserProperty(String key, String value) throws UnauthorizedException  {
        // Same self-or-other rule as setUserName: READ_RIGHTS for one's own properties,
        // SYSTEM_RIGHTS for another user's.
        if (this.getUserId().equals(authorization.getUser().getUserId()))  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS))  {
                throw new UnauthorizedException("设置自己用户的属性，需要 READ_RIGHTS 权限");
            }
        }  
        else  {
            if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))  {
                throw new UnauthorizedException("设置其他用户的属性，需要 SYSTEM_RIGHTS 权限");
            }
        }

        this.user.setUserProperty(key, value);
    }

    public boolean isRootUser() {
        return this.user.isRootUser();
    }

    public boolean isSystemUser() {
        return this.user.isSystemUser();
    }

    public Date getLoginTime() {
        return this.user.getLoginTime();
    }
}
