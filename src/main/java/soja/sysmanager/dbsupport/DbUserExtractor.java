/*
 * Loads users and their permissions from the system database to fulfil UserExtractor, and lists
 * users filtered by system, office or role. getUser builds on getPureUser, which reads one row
 * from the user info table, and then attaches the injected office, user and properties managers,
 * so the three setters should be called before users are fetched. Every list lookup and the
 * outside lookup go through the private getUsers. It reads each relevant table once and passes the
 * collections to buildOneUser, which matches a user in memory. Permissions on every path come from
 * buildPermission, which layers the special permission string on top of the basic one.
 */
package soja.sysmanager.dbsupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.CannotGetConnectionException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.search.ExpressionSearchFilter;
import soja.search.SearchUtils;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.Role;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserExtractor;
import soja.sysmanager.UserManager;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.impl.UserImpl;

/**
 *
 * 将用户基本信息放在数据库表中，包括：<br>
 *
 * - 用户信息表(TableUserInfo)，用户 - 单位、系统对应表(TableUserOffice)，
 * - 用户 - 系统对应表(TableUserSystem)
 *
 */
public class DbUserExtractor implements UserExtractor
{
    /** 单位管理器，根据登录帐号得到所属单位 */
    private OfficeManager officeManager;
    /** 属性管理器，根据登录帐号得到其对应的所有属性 */
    private PropertiesManager propertiesManager;
    /** 用户管理器，获取其它用户信息 */
    private UserManager userManager;

    /**
     * 装配用户管理器。
     */
    public void setUserManager(UserManager userManager)
    {
        this.userManager = userManager;
    }

    /**
     * 装配单位管理器。
     */
    public void setOfficeManager(OfficeManager officeManager)
    {
        this.officeManager = officeManager;
    }

    /**
     * 装配属性管理器。
     */
    public void setPropertiesManager(PropertiesManager propertiesManager)
    {
        this.propertiesManager = propertiesManager;
    }

    /**
     * 根据用户ID得到用户对象，如果不存在，则抛出异常
     * @exception UserNotFoundException 用户未找到时抛出。
     * @exception UnauthorizedException 已知或者未知错误时抛出。
     */
    public User getUser(String userId) throws UserNotFoundException,
                                              UnauthorizedException
    {
        try
        {
            // The cast holds because both branches of getPureUser construct a UserImpl.
            UserImpl user = (UserImpl)getPureUser(userId);
            user.setUserManager(userManager);
            // officeManager is dereferenced without a null check, unlike in buildOneUser.
            // getOffice receives the user built so far, and an OfficeNotFoundException from it is
            // reported below as UnauthorizedException with the original message appended.
            user.setOffice(officeManager.getOffice(user));

            user.setPropertiesManager(propertiesManager);

            return user;
        }
        catch(OfficeNotFoundException e)
        {
            throw new UnauthorizedException("用户(" + userId + ")的单位无法找到!\n\n" +
                                            e.getMessage());
        }
    }

    /**
     * 获取用户，但不考虑该用户所属单位、关联的系统等信息
     * @exception UserNotFoundException 用户未找到时抛出。
     * @exception UnauthorizedException 已知或者未知错误时抛出。
     */
    public User getPureUser(String userId) throws UserNotFoundException,
                                                  UnauthorizedException
    {
        // The id is upper-cased and then trimmed, so ' abc ' becomes 'ABC'. That normalised form
        // is used for the lookup and is stored in the returned UserImpl.
        String s_UserId = StringUtils.toUpperCase(userId);
        s_UserId = StringUtils.trim(s_UserId);

        // Declared outside the try so the generic catch can reuse the connection to run
        // DbUserSetup. It stays null for the anonymous id, which opens no connection.
        DbConnection dbConnection = null;
        try
        {
            Date loginTime = null;
            String ls_UserName;
            Permission lp_Permission;

            // The reserved id @AU@, compared case-insensitively, needs no database row. It yields
            // the fixed anonymous name, READ_RIGHTS and a null login time.
            if(!StringUtils.equalsIgnoreCase(s_UserId, "@AU@"))
            {
                TableUserInfo lt_User = new TableUserInfo();
                TableUserOffice lt_UserOffice = new TableUserOffice();

                // Both table helpers share this one system connection.
                dbConnection = DbResource.createSysDbConnection();
                lt_User.setDbConnection(dbConnection);
                lt_UserOffice.setDbConnection(dbConnection);

                Row lr_User = lt_User.getUser(s_UserId);
                // A missing row becomes UserNotFoundException. The first catch below rethrows it
                // unchanged, so the generic handler does not fold it into UnauthorizedException.
                if(lr_User == null)
                {
                    throw new UserNotFoundException("无法从数据库中获取用户 " + s_UserId +
                                                    " 的信息.");
                }

                ls_UserName = lr_User.getString("用户名称");
                // Both permission strings come from the same row and are combined by
                // buildPermission.
                lp_Permission = buildPermission(lr_User
                                                    .getString("基本权限"),
                                                lr_User
                                                    .getString("特殊权限"));
                loginTime = lr_User.getDate("最后登录时间");
            }
            else
            {
                ls_UserName = "匿名用户";
                lp_Permission = Permission.READ_RIGHTS;

            }

            return new UserImpl(s_UserId, ls_UserName, lp_Permission, loginTime);
        }
        catch (UserNotFoundException e)
        {
            throw e;
        }
        catch (NoSuchColumnException e)
        {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错: 不可知的列类型!", e);
            throw new UnauthorizedException("不可知的列类型! " + e.getMessage());
        }
        catch(CannotGetConnectionException e)
        {
            // Only the exception's name, not its message, becomes the UnauthorizedException text.
            throw new UnauthorizedException(e.getName());
        }
        catch (Exception e)
        {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错!", e);
            // When the error message mentions loginTime, DbUserSetup runs on the same connection
            // and adds a loginTime column to DfcUserInfo if it lacks one. A setup failure is only
            // logged. The original error is thrown either way, so this call still fails.
            if(StringUtils.containsIgnoreCase(e.getMessage(), "loginTime"))
            {
                try
                {
                    DbUserSetup setup = new DbUserSetup(dbConnection.createDbStatement());
                    setup.build();
                }
                catch(Exception ee)
                {
                    SojaLog.log(SojaLevel.WARNING, "[DbUser] 安装程序 DbUserSetup 执行语句出错!", ee);
                }
            }

            throw new UnauthorizedException(e.getMessage());
        }
    }

    /**
     * 验证用户的密码信息。
     */
    public boolean checkPassword(User user, String inputPassword)
    {
        // Starts true so anonymous users pass with no password check. On the non-anonymous path,
        // any exception makes the result false, including the one raised when no row exists for
        // the user.
        boolean lb_Result = true;

        //匿名用户不验证密码
        if(!user.isAnonymous())
        {
            try
            {
                TableUserInfo lt_User = new TableUserInfo();

                DbConnection dbConnection = DbResource.createSysDbConnection();
                lt_User.setDbConnection(dbConnection);

                Row lr_User = lt_User.getUser(user.getUserId());
                String ls_PasswordInDb = lr_User.getString("密码");

                //验证密码
                lb_Result = lt_User.checkPassword(user.getUserId(), ls_PasswordInDb,
                                                  inputPassword);

                // With user caching on, a first mismatch is checked once more against a row
                // re-read through getUser with false. If the re-read returns no row, the earlier
                // password is compared again, and an exception during the retry is logged and
                // keeps the failed result.
                if(!lb_Result && DbCacheKeys.USER_CACHE_ENABLED)
                {//验证失败的话，再尝试读取非缓存的最新密码
                    try
                    {
                        lt_User.setDbConnection(dbConnection);
                        lr_User = lt_User.getUser(user.getUserId(), false);

                        if(lr_User != null)
                        {
                            ls_PasswordInDb = lr_User.getString("密码");
                        }

                        //验证密码
                        lb_Result = lt_User.checkPassword(user.getUserId(), ls_PasswordInDb,
                                                          inputPassword);
                    }
                    catch(Exception e)
                    {
                        SojaLog.log(SojaLevel.WARNING, e);
                    }
                }

                if(lb_Result)
                {
                    SojaLog.log(SojaLevel.FINE, "验证用户 " + user.getUserId() +
                         " 密码正确");
                }
                else
                {
                    SojaLog.log(SojaLevel.FINER, "用户 " + user.getUserId() +
                         " 数据库中密码和提供的密码不相符合");
                }
            }
            catch (Exception e)
            {
                lb_Result = false;
            }
        }

        return lb_Result;
    }

    /**
     * 获取指定用户所归属的系统ID列表
     * @exception UnauthorizedException 执行语句出错
     */
    public List getUserSystemIds(User user) throws UnauthorizedException
    {
        try
        {
            TableUserSystem lt_UserSystem = new TableUserSystem();
            DbConnection dbConnection = DbResource.createSysDbConnection();
            lt_UserSystem.setDbConnection(dbConnection);

            // Each returned row is reduced to its 系统ID value, in the order the table gives. A null
            // result from the table yields an empty list rather than null.
            List ll_SystemIds = lt_UserSystem.getUserSystemIds(user.getUserId());
            List lv_SystemIds = new ArrayList();
            if (ll_SystemIds != null)
            {
                for (int i = 0; i < ll_SystemIds.size(); i++)
                {
                    Row row = (Row) ll_SystemIds.get(i);
                    String ls_SystemId = row.getString("系统ID");

                    lv_SystemIds.add(ls_SystemId);
                }

                return lv_SystemIds;
            }
            else
            {
                return lv_SystemIds;
            }
        }
        catch (NoSuchColumnException e)
        {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(getOfficePermission): 不可知的列类型!", e);
            throw new UnauthorizedException("不可知的列类型! " + e.getMessage());
        }
        catch (Exception e)
        {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(getOfficePermission)!", e);
            throw new UnauthorizedException("不可知的列类型! " + e.getMessage());
        }
    }

    /**
     * 获取非本系统的指定用户 - 本系统的用户即系统用户
     * @exception UserNotFoundException 用户未找到时抛出。
     * @exception UnauthorizedException 已知或者未知错误时抛出。
     */
    public User getUserOutside(SystemInfo systemInfo, String userId)
                                                          throws UserNotFoundException,
                                                                 UnauthorizedException
    {
        // This is a single-user lookup restricted to users absent from the system user list.
        // getUsers logs its own errors and throws them as UnauthorizedException; a user not found
        // comes back as its cause and is passed on as UserNotFoundException.
        try
        {
            // The id is upper-cased and trimmed here as well. A non-empty id makes getUsers return
            // a single User rather than a List, hence the cast.
            return (User)getUsers(systemInfo, false, StringUtils.trim(StringUtils.toUpperCase(userId)), null, null);
        }
        catch(UnauthorizedException e)
        {
            if(e.getCause() instanceof UserNotFoundException)
            {
                throw (UserNotFoundException)e.getCause();
            }
            throw e;
        }
    }

    /**
     * 获取本系统的所有用户 - 列表
     * @exception UnauthorizedException 已知或者未知错误时抛出。
     */
    public List getUsers(SystemInfo systemInfo) throws UnauthorizedException
    {
        // Lists only users that are in this system's user-system rows and whose office resolved to
        // a non-null value.
        return (List)getUsers(systemInfo, true, null, null, null);
    }

    /**
     * 获取非本系统的所有用户 - 列表 - 本系统的用户即系统用户
     * @exception UnauthorizedException 已知或者未知错误时抛出。
     */
    public List getUsersOutside(SystemInfo systemInfo) throws UnauthorizedException
    {
        // Lists users absent from the system's user-system rows, whether or not an office was
        // resolved for them.
        return (List)getUsers(systemInfo, false, null, null, null);
    }

    /**
     * 获取单位的下属用户列表
     * @exception UnauthorizedException 已知或者未知错误时抛出。
     */
    public List getUsers(SystemInfo systemInfo, Office office) throws UnauthorizedException
    {
        // Narrows the candidates to the office's users before the system-membership test. The
        // result holds only users of that office who are also on the system list and have a
        // resolved office.
        return (List)getUsers(systemInfo, true, null, office, null);
    }

    /**
     * 获取具备指定角色的用户列表
     * @exception UnauthorizedException 已知或者未知错误时抛出。
     */
    public List getUsers(SystemInfo systemInfo, Role role) throws UnauthorizedException
    {
        // Same as the office variant, but the candidates are users holding the role.
        return (List)getUsers(systemInfo, true, null, null, role);
    }

    /**
     * lb_System true keeps users listed for the system; false keeps users not listed. A non-empty
     * userId returns one User, otherwise a List. Any error throws UnauthorizedException.
     */
    private Object getUsers(SystemInfo systemInfo, boolean lb_System,
                            String userId, Office office, Role role)
                 throws UnauthorizedException
    {
        Object lo_Return = null;
        List vUsers = new ArrayList();

        // A null systemInfo leaves the system id null. That skips both system filters below and
        // makes buildOneUser skip the office-to-system check, so every user-system row counts.
        String ls_SystemId = null;
        if(systemInfo != null)
        {
            ls_SystemId = systemInfo.getSystemId();
        }

        TableUserInfo lt_User = new TableUserInfo();
        TableOfficeInfo lt_Office = new TableOfficeInfo();
        TableUserSystem lt_Su = new TableUserSystem();
        TableUserOffice lt_Uo = new TableUserOffice();
        TableOfficeSystem lt_OfficeSystem = new TableOfficeSystem();

        try
        {
            // All five table helpers share one connection. Each table is read once up front and
            // all matching is done in memory, so buildOneUser scans these collections instead of
            // querying.
            DbConnection dbConnection = DbResource.createSysDbConnection();
            lt_User.setDbConnection(dbConnection);
            lt_Office.setDbConnection(dbConnection);
            lt_Su.setDbConnection(dbConnection);
            lt_Uo.setDbConnection(dbConnection);
            lt_OfficeSystem.setDbConnection(dbConnection);

            Collection c_Users;
            // office takes precedence over role. With neither given, every user row is a
            // candidate.
            if(office != null)
                c_Users = lt_User.getUsersOfOffice(office.getOfficeId()).getRows();
            else if(role != null)
                c_Users = lt_User.getUsersHaveRole(role.getRoleId()).getRows();
            else
                c_Users = lt_User.getUsers();

            Collection c_Offices = lt_Office.getOffices(ls_SystemId);
            // User-office links are fetched for the connection's own system id, not for the id
            // taken from systemInfo.
            Collection c_Uo = lt_Uo.getOfficeIds(dbConnection.getSystemId());
            Collection c_Su = lt_Su.getSystemIds();
            if(ls_SystemId != null)
            {
                // Keeps only user-system rows whose 系统ID equals the requested id, using an
                // expression built from that id. For example, id S1 gives the filter
                // ${系统ID=='S1'}.
                c_Su = SearchUtils.search(c_Su,
                            new ExpressionSearchFilter("${系统ID=='" +
                                                        ls_SystemId + "'}"));
            }

            Collection c_OfficeSystem = lt_OfficeSystem.getOfficeSystem();
            if(ls_SystemId != null)
            {
                // The office-system rows are narrowed the same way, so buildOneUser only sees
                // offices mapped to the requested system.
                c_OfficeSystem = SearchUtils.search(c_OfficeSystem,
                                   new ExpressionSearchFilter("${系统ID=='" +
                                              ls_SystemId + "'}"));
            }

            // In list mode, only users present (lb_System) or absent (outside) in the filtered
            // user-system rows are built. Users that buildOneUser rejects are skipped silently.
            if(StringUtils.isEmpty(userId))
            {
                Iterator lit_Users = c_Users.iterator();
                while(lit_Users.hasNext())
                {
                    Row lr_User = (Row)lit_Users.next();

                    try
                    {
                        //用户是否在系统用户清单中
                        Iterator lit_Su = c_Su.iterator();
                        // A linear scan for each user, comparing the 用户ID values
                        // case-insensitively.
                        boolean lb_FoundInUserSystem = false;
                        while(lit_Su.hasNext())
                        {
                            Row lr_Su = (Row)lit_Su.next();
                            if(StringUtils.equalsIgnoreCase(
                                        lr_Su.getString("用户ID"),
                                        lr_User.getString("用户ID")))
                            {
                                lb_FoundInUserSystem = true;
                                break;
                            }
                        }

                        //只处理在 (lb_System) 或不在系统用户清单中的用户
                        if(lb_FoundInUserSystem == lb_System)
                        {
                            // buildOneUser reports every failure of its own as
                            // UserNotFoundException, and the empty catch below drops just this
                            // user. Other exceptions raised here, such as one from reading a
                            // column of this row, end the whole listing.
                            User lu_User = buildOneUser(ls_SystemId, lr_User.getString(
                                                "用户ID"),
                                            c_Users, c_Offices, c_Uo,
                                            c_Su, c_OfficeSystem, lb_System);

                            //lb_System： 获取本系统的所有用户
                            //系统中的所有用户必须都属于此系统
                            if(lb_System)
                            {
                                // Users whose office is null are left out. That covers users for
                                // whom lb_Found stayed false, so no office was set, and users
                                // whose office resolved to null.
                                if(lu_User.getOffice() != null)
                                {
                                    vUsers.add(lu_User);
                                }
                            }
                            else
                            {
                                vUsers.add(lu_User);
                            }
                        }
                    }
                    catch(UserNotFoundException e)
                    {
                    }
                }

                lo_Return = vUsers;
            }
            else
            {
                // In single-user mode failures are not swallowed. A UserNotFoundException reaches
                // the catch below and becomes the cause of an UnauthorizedException, which
                // getUserOutside unwraps.
                User lu_User = buildOneUser(ls_SystemId, userId,
                           c_Users, c_Offices, c_Uo, c_Su, c_OfficeSystem,
                           lb_System);

                lo_Return = lu_User;
            }
        }
        catch (Exception e)
        {
            // The error is logged and passed on to the caller.
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            // An UnauthorizedException passes through as it is, a UserNotFoundException is kept as
            // the cause, and any other exception keeps only its message.
            if(e instanceof UnauthorizedException)
            {
                throw (UnauthorizedException)e;
            }
            if(e instanceof UserNotFoundException)
            {
                throw new UnauthorizedException(e);
            }
            throw new UnauthorizedException(e.getMessage());
        }

        return lo_Return;
    }

    //建立一个用户对象
    private User buildOneUser(String ls_SystemId,
                              String userId, Collection c_Users,
                              Collection c_Offices, Collection c_Uo,
                              Collection c_Su, Collection c_OfficeSystem,
                              boolean lb_System)
                               throws UnauthorizedException,
                                      UserNotFoundException,
                                      OfficeNotFoundException
    {
        try
        {
            // lb_Found records that an office link of the user was confirmed for the system, or
            // that no system was given, and it decides whether an office is attached.
            // lb_UserRowFound only records that the user's row exists.
            boolean lb_Found = false;
            String s_UserId = "";
            String s_OfficeId = null;
            String ls_UserName = null;
            String ls_AdvancedPermission = null;
            String ls_SpecialPermission = null;
            Date loginTime = null;
            boolean lb_UserRowFound = false;

            // Null or empty ids are rejected before any scan. Otherwise the id is upper-cased with
            // String.toUpperCase and then trimmed.
            if ((userId != null) && (!userId.equals("")))
            {
                s_UserId = userId.toUpperCase().trim();
            }
            else
            {
                throw new UserNotFoundException("无效的用户Id!");
            }

            Iterator lit_Users = c_Users.iterator();
            while(lit_Users.hasNext())
            {
                Row lr_User = (Row)lit_Users.next();

                // Rows are matched case-insensitively on the 用户Id column.
                if(StringUtils.equalsIgnoreCase(lr_User.getString("用户Id"),
                                                 s_UserId))
                {
                    ls_UserName = lr_User.getString("用户名称");

                    ls_AdvancedPermission = lr_User.getString("基本权限");

                    ls_SpecialPermission = lr_User.getString("特殊权限");

                    loginTime = lr_User.getTimestamp("登录时间");

                    //判断用户是否在指定系统中，如果不在，则不做处理
                    Iterator lit_Su = c_Su.iterator();
                    boolean lb_FoundInUserSystem = false;
                    while(lit_Su.hasNext())
                    {
                        Row lr_Su = (Row)lit_Su.next();
                        if(StringUtils.equalsIgnoreCase(
                                lr_Su.getString("用户ID"), s_UserId))
                        {
                            lb_FoundInUserSystem = true;
                            break;
                        }
                    }

                    //System: 表示是否在本系统的用户清单中
                    if(lb_System)
                    {
                        // Either mismatch throws. The same row therefore enforces membership for
                        // system lookups and non-membership for outside lookups. List mode in
                        // getUsers has already applied this filter, so it decides the outcome
                        // mainly for single-user calls.
                        if(!lb_FoundInUserSystem)
                        {
                            throw new UserNotFoundException("用户(" +
                                     s_UserId + ")不在系统允许的清单中");
                        }
                    }
                    else
                    {
                        if(lb_FoundInUserSystem)
                        {
                            throw new UserNotFoundException("用户(" +
                                    s_UserId + ")不在系统允许的清单中");
                        }
                    }

                    //如果为空则不检查用户所属单位的有效性
                    if(!StringUtils.isEmpty(ls_SystemId))
                    {
                        //判断用户-单位关联表中，是否对应了指定系统的单位
                        Iterator lit_Uo = c_Uo.iterator();
                        // The user's office links are tried in order. s_OfficeId ends as the first
                        // linked office that is mapped to ls_SystemId. If none is mapped, it ends
                        // as the last linked office and lb_Found stays false. For example, with
                        // links to offices A and B where only B is mapped to system S, the result
                        // is B with lb_Found true. If neither is mapped, the result is B with
                        // lb_Found false and no office is set.
                        while(lit_Uo.hasNext())
                        {
                            Row lr_Uo = (Row)lit_Uo.next();
                            if(StringUtils.equalsIgnoreCase(
                                            lr_Uo.getString("用户Id"),
                                            s_UserId))
                            {
                                s_OfficeId = lr_Uo.getString("单位Id");

                                //检查单位是否属于指定的系统
                                Iterator lit_OfficeSystem = c_OfficeSystem.iterator();
                                while(lit_OfficeSystem.hasNext())
                                {
                                    Row lr_OfficeSystem = (Row)lit_OfficeSystem.next();
                                    if(StringUtils.equalsIgnoreCase(
                                                lr_OfficeSystem.getString("单位Id"),
                                                s_OfficeId) &&
                                       StringUtils.equalsIgnoreCase(
                                                lr_OfficeSystem.getString("系统Id"),
                                                ls_SystemId))
                                    {
                                        lb_Found = true;
                                        break;
                                    }
                                }

                                if(lb_Found)
                                {
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        // With no system id any user counts as found, but s_OfficeId stays null,
                        // so setOffice below receives null.
                        lb_Found = true;
                    }

                    // The matching row has been read; later rows are not examined.
                    lb_UserRowFound = true;
                    break;
                }
            }

            // An id with no row at all is its own not-found case, separate from the membership
            // failures thrown above.
            if(!lb_UserRowFound)
            {
                throw new UserNotFoundException("无法获取用户 " + s_UserId + " 的信息.");
            }

            //获取用户的权限
            Permission lp_p = buildPermission(ls_AdvancedPermission, ls_SpecialPermission);

            UserImpl lu_User = new UserImpl(s_UserId, ls_UserName, lp_p, loginTime);
            if(lb_Found)
            {
                Office lo_Office = null;
                // An office is looked up only when an office manager is set and the office id is
                // non-empty; otherwise null is set. A failed lookup is rethrown as
                // OfficeNotFoundException carrying the message.
                if(officeManager != null && !StringUtils.isEmpty(s_OfficeId))
                {
                    try
                    {
                        lo_Office = officeManager.getOffice(s_OfficeId);
                    }
                    catch(Exception e)
                    {
                        throw new OfficeNotFoundException(e.getMessage());
                    }
                }
                lu_User.setOffice(lo_Office);
            }
            // The managers are attached whether or not an office was found.
            lu_User.setUserManager(userManager);
            lu_User.setPropertiesManager(propertiesManager);

            return lu_User;
        }
        catch(UserNotFoundException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Every other failure is logged and reported as UserNotFoundException. That includes
            // the OfficeNotFoundException above and a missing column. Callers therefore only have
            // to handle one checked type.
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UserNotFoundException(e.getMessage());
        }
    }

    /** 建立一个权限对象 */
    private Permission buildPermission(String ls_AdvanedPermission,
                                       String ls_SpecialPermission)
    {
        Permission lp_AdvancedPermission;
        Permission lp_SpecialPermission;
        // The special permission is built on the basic Permission passed to its constructor, and
        // only that combined object is returned.
        lp_AdvancedPermission = new Permission(ls_AdvanedPermission);
        lp_SpecialPermission = new Permission(lp_AdvancedPermission, ls_SpecialPermission);

        return lp_SpecialPermission;
    }
}
