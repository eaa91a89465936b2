/*
 * Holds one authenticated session made of a SystemInfo, a Passport and the passport's User, which
 * init checks and binds when the three-argument constructor runs. For a UserImpl, init loads the
 * user's office and refuses a non-anonymous user whose system list lacks this system. It then
 * attaches the user and properties managers and records the login time; other User types are
 * accepted as they are. The getters read these fields afterwards. The statement factories open
 * application connections under the passport's process id, or system connections, and defineHand
 * exposes one of each.
 */
package soja.sysmanager.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.lang.handshake.HandData;
import soja.lang.handshake.HandShakeable;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Passport;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.dbsupport.TableUserInfo;

public final class AuthorizationImpl implements Authorization, Serializable,
        HandShakeable {

    private static final long serialVersionUID = -3787110148072666825L;

    private SystemInfo systemInfo = null;
    private Passport passport = null;
    private User user = null;

    /**
     * This constructor leaves systemInfo, passport and user null, so the getters that call into
     * them work only after the three-argument constructor.
     */
    public AuthorizationImpl() {
    }

    public AuthorizationImpl(Context context, SystemInfo systemInfo, Passport passport)
            throws UnauthorizedException {
        init(context, systemInfo, passport);
    }

    private void init(Context context, SystemInfo systemInfo, Passport passport)
            throws UnauthorizedException {
        // Both null checks run before any field is assigned.
        if (systemInfo == null) {
            throw new UnauthorizedException("SystemInfo 系统必须指定");
        } else if (passport == null) {
            throw new UnauthorizedException("还未获得通行证(Passport), 不能产生认证");
        } else {
            this.systemInfo = systemInfo;
            this.passport = passport;
        }

        List lv_Systems;
        SysManagerFactory factory = SysManagerFactory.getInstance(this);
        try {
            // Only UserImpl users get the office lookup, the system-access check, manager binding
            // and the login-time update. The casts below are needed because the manager setters
            // belong to UserImpl.
            if (passport.getUser() instanceof UserImpl) {
                this.user = (UserImpl) passport.getUser();
                Office office = factory.getOfficeManager().getOffice(this.user);
                this.user.setOffice(office);

                // Anonymous users skip the system check. For example, a system id of S1 against a
                // user list of [S2] throws, and a null list also throws.
                if (!this.user.isAnonymous()) {
                    lv_Systems = factory.getUserManager().getUserSystemIds(this.user);
                    if ((lv_Systems == null) || (!lv_Systems.contains(systemInfo.getSystemId()))) {
                        throw new UnauthorizedException("该用户无权限访问本系统");
                    }
                }
                //绑定UserManager和PropertiesManager
                ((UserImpl) this.user).setUserManager(factory.getUserManager());
                ((UserImpl) this.user).setPropertiesManager(factory.getPropertiesManager());
                //更新登录时间
                TableUserInfo tableUserInfo = new TableUserInfo();
                // The login time is written through a fresh system connection, separate from the
                // statements this object hands out.
                DbConnection dbConnection = DbResource.createSysDbConnection();
                tableUserInfo.setDbConnection(dbConnection);
                tableUserInfo.updateLoginTime(this.user.getUserId());
            } else {
                this.user = passport.getUser();
            }
        } catch (OfficeNotFoundException e1) {
            // A missing office, and any other failure in the block, including the no-access
            // exception above, is logged at FINE and replaced by one UnauthorizedException. Its
            // text comes from soja.message.sysmanager.userAuthorizationFailure, with 用户认证失败 as the
            // default, so callers see the same message for every cause.
            SojaLog.log(SojaLevel.FINE, "用户 " + user.getUserId() + " 没有对应的单位");
            throw new UnauthorizedException(SojaProperties.getProperty(
                    "soja.message.sysmanager.userAuthorizationFailure", "用户认证失败"));
        } catch (Exception e) {
            SojaLog.log(SojaLevel.FINE, "用户 " + user.getUserId() + " 读取错误");
            throw new UnauthorizedException(SojaProperties.getProperty(
                    "soja.message.sysmanager.userAuthorizationFailure", "用户认证失败"));
        }
    }

    @Override
    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    @Override
    public String getSystemId() {
        return systemInfo.getSystemId();
    }

    @Override
    public String getSystemName() {
        return systemInfo.getSystemName();
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getSessionId() {
        return passport.getSessionId();
    }

    @Override
    public String getProcessId() {
        return passport.getProcessId();
    }

    @Override
    public Passport getPassport() {
        return passport;
    }

    @Override
    public DbStatement createDbStatement() throws SQLException, UnauthorizedException {
        // Application statements use a connection chosen by the passport's process id.
        return DbResource.createDbConnection(this.getProcessId()).createDbStatement();
    }

    @Override
    public DbStatement createSysDbStatement() throws SQLException, UnauthorizedException {
        return DbResource.createSysDbConnection().createDbStatement();
    }

    @Override
    public DbStatement createSysDbStatement(Permission permission) throws SQLException,
            UnauthorizedException {
        // Opens the same kind of system connection as the no-argument form.
        return DbResource.createSysDbConnection().createDbStatement();
    }

    @Override
    public Map defineHand() {
        Map map = new HashMap();
        try {
            // If the first statement fails, neither entry is added; if only the second fails, the
            // map holds APPDBS alone. Either failure is logged at WARNING and the map is returned
            // rather than an exception thrown.
            map.put("APPDBS", new HandData(createDbStatement()));
            map.put("SYSDBS", new HandData(createSysDbStatement()));
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, e);
            return map;
        }
        return map;
    }
}
