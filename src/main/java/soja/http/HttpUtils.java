/*
 * Resolves, caches and clears the Authorization for a servlet request, and registers the session
 * with the OnlineManager. Logins go through the private authorize, which builds a Passport from
 * credentials or anonymously, checks the user's permission and stores the result in the session.
 * Later getAuthorization calls read it back from the session, or rebuild it from a key string in
 * the _keyStr parameter or a cookie. All session attribute and cookie names start with the
 * getKeyPrefix prefix, built from the system id and the session id. Process ids come from the
 * request or a session attribute, and "SYS" is handled specially.
 */
package soja.http;

import java.util.Date;
import java.util.Enumeration;

import javax.naming.Context;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import soja.base.ParamUtils;
import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaManagerFactory;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.AuthorizationFactory;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Online;
import soja.sysmanager.OnlineManager;
import soja.sysmanager.OnlineTrace;
import soja.sysmanager.Passport;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SysManagerConfig;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.tools.CookieUtils;

public class HttpUtils
{

    /**
     * Session attribute name that holds the remembered process id; getProcessId(HttpSession),
     * saveAuthorizationToSession and clearAuthorization use the same literal.
     */
    private static final String KEY_PROCESSID = "SOJA_KEY_PROCRSSID";

    public HttpUtils()
    {
    }

    public static String formatIp(String baseIp)
    {
        int di_LastPos = 0;
        int di_CurrentPos = baseIp.indexOf(".", di_LastPos);
        String ds_Ip1 = baseIp.substring(di_LastPos, di_CurrentPos);
        ds_Ip1 = StringUtils.right("000" + ds_Ip1, 3);
        di_LastPos = di_CurrentPos + 1;
        di_CurrentPos = baseIp.indexOf(".", di_LastPos);
        String ds_Ip2 = baseIp.substring(di_LastPos, di_CurrentPos);
        ds_Ip2 = StringUtils.right("000" + ds_Ip2, 3);
        di_LastPos = di_CurrentPos + 1;
        di_CurrentPos = baseIp.indexOf(".", di_LastPos);
        String ds_Ip3 = baseIp.substring(di_LastPos, di_CurrentPos);
        ds_Ip3 = StringUtils.right("000" + ds_Ip3, 3);
        String ds_Ip4 = baseIp.substring(di_CurrentPos + 1);
        ds_Ip4 = StringUtils.right("000" + ds_Ip4, 3);
        return ds_Ip1 + "." + ds_Ip2 + "." + ds_Ip3 + "." + ds_Ip4;
    }

    /**
     * Overloads that take credentials pass isAnonmymous false. The request-only overloads further
     * down pass null credentials, READ_RIGHTS and true, so they get an anonymous passport.
     * Overloads without a Context pass null for it.
     */
    public static Authorization authorize(HttpServletRequest request, String ls_UserId, String ls_Password, Permission permission)
        throws UnauthorizedException
    {
        return authorize(null, request, null, ls_UserId, ls_Password, permission, false);
    }

    public static Authorization authorize(HttpServletRequest request, String ls_ProcessId, String ls_UserId, String ls_Password, Permission permission)
        throws UnauthorizedException
    {
        return authorize(null, request, ls_ProcessId, ls_UserId, ls_Password, permission, false);
    }

    public static Authorization authorize(HttpServletRequest request)
        throws UnauthorizedException
    {
        return authorize(null, request, null, null, null, Permission.READ_RIGHTS, true);
    }

    public static Authorization authorize(HttpServletRequest request, String ls_ProcessId)
        throws UnauthorizedException
    {
        return authorize(null, request, ls_ProcessId, null, null, Permission.READ_RIGHTS, true);
    }

    public static Authorization authorize(Context ctx, HttpServletRequest request, String ls_UserId, String ls_Password, Permission permission)
        throws UnauthorizedException
    {
        return authorize(ctx, request, null, ls_UserId, ls_Password, permission, false);
    }

    public static Authorization authorize(Context ctx, HttpServletRequest request, String ls_ProcessId, String ls_UserId, String ls_Password, Permission permission)
        throws UnauthorizedException
    {
        return authorize(ctx, request, ls_ProcessId, ls_UserId, ls_Password, permission, false);
    }

    public static Authorization authorize(Context ctx, HttpServletRequest request)
        throws UnauthorizedException
    {
        return authorize(ctx, request, null);
    }

    public static Authorization authorize(Context ctx, HttpServletRequest request, String ls_ProcessId)
        throws UnauthorizedException
    {
        return authorize(ctx, request, ls_ProcessId, null, null, Permission.READ_RIGHTS, true);
    }

    /**
     * Unless the sys parameter is true, this first tries the process id resolved from the request.
     * If that gives null, or sys is true, it falls back to the SYS lookup, which only returns an
     * authorization whose user is a system user.
     */
    public static Authorization getAuthorization(HttpServletRequest request)
    {
        String sys = null;
        if(request != null)
            sys = request.getParameter("sys");
        Authorization authorization = null;
        if(!StringUtils.toBoolean(sys, false))
            authorization = getAuthorization(request, null);
        if(authorization == null)
            authorization = getAuthorization(request, "SYS");
        return authorization;
    }

    /**
     * Returns null when nothing is cached, when the passport or authorization can't be built, or
     * when SYS is asked for and the user is not a system user. Any non-null result also refreshes
     * the online registration.
     */
    public static Authorization getAuthorization(HttpServletRequest request, String ls_ProcessId)
    {
        Authorization authorization = null;
        // An empty process id falls back to the processId parameter, then the sys flag, then the
        // session attribute, as getProcessId does.
        if(request != null && StringUtils.isEmpty(ls_ProcessId))
            ls_ProcessId = getProcessId(request);
        ls_ProcessId = StringUtils.toUpperCase(ls_ProcessId);
        // HttpFlow cleanup sits here, so every authorization lookup triggers it, whether or not
        // anything is found.
        HttpFlow.clearInvalidHttpFlows(request);
        String ls_KeyStr;
        if(request != null)
            ls_KeyStr = request.getParameter("_keyStr");
        else
            ls_KeyStr = null;
        Authorization authorizationResult;
        // An explicit _keyStr parameter skips the session cache, so the passport is rebuilt from
        // that key, and the result then overwrites the cached authorization.
        if(StringUtils.isEmpty(ls_KeyStr))
            authorizationResult = (Authorization)getSessionObject(request, null, "authorization");
        else
            authorizationResult = null;
        if(authorizationResult == null && request != null)
        {
            if(StringUtils.isEmpty(ls_KeyStr))
            {
                // Without _keyStr, the key comes from the cookie written by saveAuthorization. The
                // cookie name contains the session id, so the cookie is found again only while the
                // session id is unchanged.
                String ls_CookieKey = (new StringBuilder(String.valueOf(getKeyPrefix(request, null, true)))).append("cookie").toString();
                ls_KeyStr = CookieUtils.getCookieValue(request, ls_CookieKey);
            }
            // Any UnauthorizedException from the passport or authorization factories is swallowed,
            // and the result stays null.
            try
            {
                SystemInfo systemInfo = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
                Passport passport = PassportFactory.getPassport(request, systemInfo, ls_KeyStr, null, getIdentified(request));
                authorizationResult = AuthorizationFactory.getAuthorization(systemInfo, passport);
                // Cached with a null process id. That also removes the remembered process id
                // attribute, because setAttribute with null acts as removeAttribute.
                if(authorizationResult != null)
                    saveAuthorizationToSession(request, authorizationResult, null);
            }
            catch(UnauthorizedException unauthorizedException) { }
        }
        // The result is kept unless the process id is SYS and the user is missing or not a system
        // user; && binds tighter than ||, so the last two tests form one clause. Example: "sys"
        // with an ordinary user yields null, while "ERP" yields the authorization.
        if(authorizationResult == null || !StringUtils.equalsIgnoreCase(ls_ProcessId, "sys") || authorizationResult.getUser() != null && authorizationResult.getUser().isSystemUser())
        {
            // Each successful lookup registers the session with the OnlineManager again,
            // refreshing IP, user, active time and the last URI and URL. getSession() creates a
            // session if none exists.
            if(authorizationResult != null && request != null)
            {
                OnlineManager onlineManager = (OnlineManager)SojaManagerFactory.getInstance().getSojaManager(soja.sysmanager.OnlineManager.class);
                String ls_SessionId = request.getSession().getId();
                Online online = new Online();
                online.setIp(request.getRemoteAddr());
                online.setSessionId(ls_SessionId);
                online.setUser(authorizationResult.getUser());
                online.setActiveTime(new Date(System.currentTimeMillis()));
                OnlineTrace trace = new OnlineTrace();
                trace.setTime(new Date(System.currentTimeMillis()));
                trace.setUri(request.getRequestURI());
                trace.setUrl(request.getRequestURL().toString());
                online.setTrace(trace);
                onlineManager.register(ls_SessionId, online);
            }
            authorization = authorizationResult;
        }
        return authorization;
    }

    /**
     * Lookup by key string alone, with no request, no session caching and no online registration.
     * Returns null on UnauthorizedException.
     */
    public static Authorization getAuthorization(String keyStr)
    {
        Authorization authorization = null;
        try
        {
            SystemInfo systemInfo = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
            Passport passport = PassportFactory.getPassport(null, systemInfo, keyStr, null, null);
            authorization = AuthorizationFactory.getAuthorization(systemInfo, passport);
        }
        catch(UnauthorizedException unauthorizedexception) { }
        return authorization;
    }

    /**
     * Attributes are stored under getKeyPrefix(...) + key, so the same key name under another
     * system id or session id is a separate attribute. A null request yields null.
     */
    public static Object getSessionObject(HttpServletRequest request, String processId, String key)
    {
        Object object = null;
        if(request != null)
        {
            HttpSession session = request.getSession();
            if(session != null)
                object = session.getAttribute((new StringBuilder(String.valueOf(getKeyPrefix(request, processId, true)))).append(key).toString());
        }
        return object;
    }

    /**
     * Counterpart of getSessionObject, using the same prefixed name; does nothing for a null
     * request.
     */
    public static void setSessionObject(HttpServletRequest request, String processId, String key, Object object)
    {
        if(request != null)
        {
            HttpSession session = request.getSession();
            if(session != null)
                session.setAttribute((new StringBuilder(String.valueOf(getKeyPrefix(request, processId, true)))).append(key).toString(), object);
        }
    }

    public static void clearAuthorization(HttpServletRequest request)
    {
        clearAuthorization(request, null, null);
    }

    public static void clearAuthorization(HttpServletRequest request, String ls_ProcessId)
    {
        clearAuthorization(request, null, ls_ProcessId);
    }

    public static void clearAuthorization(HttpServletRequest request, HttpServletResponse response)
    {
        clearAuthorization(request, response, null);
    }

    /**
     * Clears in this order: the authorization attribute, every other session attribute with the
     * same prefix, the login cookie (through CookieUtils.clearCookie and again as an empty cookie
     * from clearCookieAuthorization), and finally the remembered process id. The overloads without
     * a response pass null to the cookie calls.
     */
    public static void clearAuthorization(HttpServletRequest request, HttpServletResponse response, String ls_ProcessId)
    {
        if(request != null)
        {
            if(StringUtils.isEmpty(ls_ProcessId))
                ls_ProcessId = getProcessId(request);
            String ls_SystemId = getSystemId(request);
            String ls_KeyPrefix = getKeyPrefix(request, ls_ProcessId, true);
            String ls_AuthKey = (new StringBuilder(String.valueOf(ls_KeyPrefix))).append("authorization").toString();
            String ls_CookieKey = (new StringBuilder(String.valueOf(ls_KeyPrefix))).append("cookie").toString();
            // Logs the key, system id and process id at FINER, with the session context from
            // getIdentified.
            SojaLog.log(SojaLevel.FINER, (new StringBuilder("\u6E05\u9664\u8BA4\u8BC1: key:")).append(ls_AuthKey).append(", systemId:").append(ls_SystemId).append(", processId: ").append(ls_ProcessId).toString(), getIdentified(request));
            request.getSession().removeAttribute(ls_AuthKey);
            // Exceptions raised while walking the attribute names are ignored, so the cookie steps
            // below still run.
            try
            {
                Enumeration enumAttributesNames = request.getSession().getAttributeNames();
                if(enumAttributesNames != null)
                    while(enumAttributesNames.hasMoreElements())
                    {
                        String ls_Name = (String)enumAttributesNames.nextElement();
                        if(StringUtils.startsWith(ls_Name, ls_KeyPrefix))
                            request.getSession().removeAttribute(ls_Name);
                    }
            }
            catch(Exception exception) { }
            CookieUtils.clearCookie(request, response, ls_CookieKey);
            clearCookieAuthorization(request, response, ls_ProcessId);
            // Setting null removes the attribute, so a later request without processId or sys
            // resolves to no process id.
            request.getSession().setAttribute("SOJA_KEY_PROCRSSID", null);
        }
    }

    /**
     * Registration is a side effect of getAuthorization, and the returned authorization is
     * discarded. With sys true only the SYS lookup runs; otherwise the one-argument
     * getAuthorization may still fall back to SYS.
     */
    public static void registerOnlineUser(HttpServletRequest request)
    {
        if(request != null)
        {
            boolean lb_Sys = StringUtils.toBoolean(ParamUtils.getParameter(request, "sys"), false);
            if(lb_Sys)
                getAuthorization(request, "SYS");
            else
                getAuthorization(request);
        }
    }

    /**
     * Removes the entry that getAuthorization registered under the current session id.
     */
    public static void unregisterOnlineUser(HttpServletRequest request)
    {
        if(request != null)
        {
            OnlineManager onlineManager = (OnlineManager)SojaManagerFactory.getInstance().getSojaManager(soja.sysmanager.OnlineManager.class);
            String ls_SessionId = request.getSession().getId();
            onlineManager.unregister(ls_SessionId);
        }
    }

    public static Permission getMenuPermission(HttpServletRequest request)
        throws MenuNotFoundException, UnauthorizedException
    {
        return request == null ? null : getMenuPermission(request, "_menuId");
    }

    /**
     * Resolves the current authorization, then reads the menu id from the named parameter. No menu
     * id means READ_RIGHTS. Otherwise the PermissionsManager gives the user's permission for that
     * menu, and the declared MenuNotFoundException or UnauthorizedException may propagate.
     */
    public static Permission getMenuPermission(HttpServletRequest request, String menuIdParam)
        throws MenuNotFoundException, UnauthorizedException
    {
        Permission permission;
        if(request != null)
        {
            Authorization authToken = getAuthorization(request);
            SysManagerFactory sysManagerFactory = SysManagerFactory.getInstance(authToken);
            String ls_MenuId = ParamUtils.getParameter(request, menuIdParam);
            if(StringUtils.isEmpty(ls_MenuId))
            {
                permission = Permission.READ_RIGHTS;
            } else
            {
                Menu menu = sysManagerFactory.getMenuManager().getMenu(ls_MenuId);
                permission = sysManagerFactory.getPermissionsManager().getUserMenu(authToken.getUser(), menu);
            }
        } else
        {
            permission = null;
        }
        return permission;
    }

    /**
     * Builds "SOJA_SESSION.<systemId>.p:application", adds ".s:<sessionId>" when lb_SessionId is
     * true, then "_". Example: system id erp and session ABC give
     * "SOJA_SESSION.erp.p:application.s:ABC_". The process id argument does not enter the result,
     * and every caller here passes true.
     */
    private static String getKeyPrefix(HttpServletRequest request, String ls_ProcessId, boolean lb_SessionId)
    {
        String keyPrefix;
        if(request != null)
        {
            String ls_SystemId = getSystemId(request);
            String ls_AuthKey = "SOJA_SESSION." + ls_SystemId;
            ls_AuthKey = (new StringBuilder(String.valueOf(ls_AuthKey))).append(".p:application").toString();
            if(lb_SessionId)
                ls_AuthKey = (new StringBuilder(String.valueOf(ls_AuthKey))).append(".s:").append(request.getSession().getId()).toString();
            keyPrefix = (new StringBuilder(String.valueOf(ls_AuthKey))).append("_").toString();
        } else
        {
            keyPrefix = null;
        }
        return keyPrefix;
    }

    /**
     * Builds "Id=<session>,Ip=<addr>,ServerName=<name>,ServerPort=<port>" for log calls and
     * passport requests; returns an empty string for a null request. Calling it creates a session
     * if none exists.
     */
    public static String getIdentified(HttpServletRequest request)
    {
        return request == null ? "" : (new StringBuilder("Id=")).append(request.getSession().getId()).append(",Ip=").append(request.getRemoteAddr()).append(",ServerName=").append(request.getServerName()).append(",ServerPort=").append(request.getServerPort()).toString();
    }

    /**
     * Writes the passport key string to a cookie with path "/", under the prefixed name that
     * getAuthorization reads back. authorization must be non-null, since only the request is
     * checked.
     */
    public static void saveAuthorization(HttpServletRequest request, HttpServletResponse response, Authorization authorization)
    {
        if(request != null)
        {
            String ls_ProcessId = authorization.getProcessId();
            String ls_CookieKey = (new StringBuilder(String.valueOf(getKeyPrefix(request, ls_ProcessId, true)))).append("cookie").toString();
            CookieUtils.sendCookie(response, ls_CookieKey, authorization.getPassport().getKeyStr(), 0x15180, "/");
        }
    }

    /**
     * Sends the same cookie name with an empty value and 0 where saveAuthorization passes 0x15180.
     */
    public static void clearCookieAuthorization(HttpServletRequest request, HttpServletResponse response, String processId)
    {
        if(request != null)
        {
            String ls_CookieKey = (new StringBuilder(String.valueOf(getKeyPrefix(request, processId, true)))).append("cookie").toString();
            CookieUtils.sendCookie(response, ls_CookieKey, "", 0, "/");
        }
    }

    /**
     * Order of lookup: the processId parameter (even an empty one, since only null is tested),
     * then "SYS" when the sys parameter is true, then the process id remembered in the session.
     */
    public static String getProcessId(HttpServletRequest request)
    {
        String ls_ProcessId = null;
        if(request != null)
        {
            ls_ProcessId = request.getParameter("processId");
            if(ls_ProcessId == null)
            {
                if(StringUtils.toBoolean(request.getParameter("sys"), false))
                    ls_ProcessId = "SYS";
                else
                    ls_ProcessId = null;
                if(ls_ProcessId == null)
                    ls_ProcessId = getProcessId(request.getSession());
            }
        }
        return ls_ProcessId;
    }

    public static String getProcessId(HttpSession session)
    {
        return session == null ? null : (String)session.getAttribute("SOJA_KEY_PROCRSSID");
    }

    /**
     * A SYS process id is never remembered, so a SYS login doesn't change the process id that
     * later requests fall back to. Any other value, including null, replaces it.
     */
    private static void saveAuthorizationToSession(HttpServletRequest request, Authorization authorization, String ls_ProcessId)
        throws UnauthorizedException
    {
        if(request != null)
        {
            if(!StringUtils.equalsIgnoreCase(ls_ProcessId, "SYS"))
                request.getSession().setAttribute("SOJA_KEY_PROCRSSID", ls_ProcessId);
            setSessionObject(request, ls_ProcessId, "authorization", authorization);
        }
    }

    /**
     * Shared login path: it resolves the process id, gets an anonymous or credential passport,
     * turns it into an Authorization, checks the permission, then caches and logs. Each failing
     * step throws UnauthorizedException before anything is stored.
     */
    private static Authorization authorize(Context ctx, HttpServletRequest request, String ls_ProcessId, String ls_UserId, String ls_Password, Permission permission, boolean isAnonmymous)
        throws UnauthorizedException
    {
        if(StringUtils.isEmpty(ls_ProcessId) && request != null)
            ls_ProcessId = getProcessId(request);
        SystemInfo systemInfo = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
        Passport passport;
        if(isAnonmymous)
            passport = PassportFactory.getAnonymousPassport(ctx, request, systemInfo, ls_ProcessId, getIdentified(request));
        else
            passport = PassportFactory.getPassport(ctx, request, systemInfo, ls_UserId, ls_Password, ls_ProcessId, getIdentified(request));
        if(passport == null)
            throw new UnauthorizedException("\u9A8C\u8BC1\u7CFB\u7EDF\u6545\u969C, \u65E0\u6CD5\u9A8C\u8BC1\u7528\u6237\u540D\u548C\u53E3\u4EE4!");
        Authorization authToken = AuthorizationFactory.getAuthorization(ctx, systemInfo, passport);
        if(authToken == null)
            throw new UnauthorizedException("\u9A8C\u8BC1\u7CFB\u7EDF\u6545\u969C,\u65E0\u6CD5\u9A8C\u8BC1\u7528\u6237\u540D\u548C\u53E3\u4EE4!");
        // The user's permission must pass hasAdvanced against the requested one. Otherwise the
        // message comes from the soja.message.userAuthorizationFailure property, with a built-in
        // default.
        if(!authToken.getUser().getPermission().hasAdvanced(permission))
            throw new UnauthorizedException(SojaProperties.getProperty("soja.message.userAuthorizationFailure", "\u65E0\u6CD5\u9A8C\u8BC1\u6216\u8005\u6CA1\u6709\u8DB3\u591F\u7684\u6743\u9650"));
        saveAuthorizationToSession(request, authToken, ls_ProcessId);
        // The log line records system id, process id and user id, but not the password.
        SojaLog.log(SojaLevel.FINER, (new StringBuilder("\u8FDB\u884C\u8BA4\u8BC1: systemId:")).append(systemInfo.getSystemId()).append(", processId: ").append(ls_ProcessId).append(", userId: ").append(ls_UserId).toString(), getIdentified(request));
        return authToken;
    }

    /**
     * The systemId parameter wins, then system, then the soja.common.systemId property; only a
     * null result moves on to the next source.
     */
    private static String getSystemId(HttpServletRequest request)
    {
        String systemId = ParamUtils.getParameter(request, "systemId");
        if(systemId == null)
            systemId = ParamUtils.getParameter(request, "system");
        if(systemId == null)
            systemId = SojaProperties.getProperty("soja.common.systemId");
        return systemId;
    }

    public static String getBasePath(HttpServletRequest request)
    {
        String basePath;
        if(request != null)
        {
            String path = request.getContextPath();
            basePath = (new StringBuilder(String.valueOf(request.getScheme()))).append("://").append(request.getServerName()).append(":").append(request.getServerPort()).append(path).append("/").toString();
        } else
        {
            basePath = null;
        }
        return basePath;
    }
}
