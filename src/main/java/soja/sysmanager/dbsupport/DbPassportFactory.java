/*
 * Creates DbPassport instances for named users, for anonymous users and from an encrypted key
 * string. The key-string path decrypts a token made by getKeyStr using the same date-based DES
 * key. It then hands off to anonymous or named creation, which runs the full authentication again,
 * including the license check. Exceptions other than UnauthorizedException become a generic
 * UnauthorizedException.
 */
package soja.sysmanager.dbsupport;

import javax.naming.Context;
import javax.servlet.http.HttpServletRequest;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.security.DES;
import soja.sysmanager.Passport;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SysManagerConfig;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.UserExtractor;

public class DbPassportFactory extends PassportFactory {
    public Passport createPassport(Context context, HttpServletRequest request,
            SystemInfo systemInfo, String userId, String password,
            String processId, String sessionId) throws UnauthorizedException {
        
        try {
            // The extractor is fetched on each call. UnauthorizedException is rethrown as is to
            // keep its message; any other exception is logged and wrapped.
            UserExtractor userExtractor = SysManagerConfig.getUserExtractor();
            return new DbPassport(context, systemInfo, userExtractor, userId, password, processId, sessionId);
        } catch (UnauthorizedException e) {
            throw e;
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("内部故障, 没办法获得通行证(Passport), 请联系系统管理员以解决故障");
        }
    }
    
    public Passport createAnonymousPassport(Context context, HttpServletRequest request,
            SystemInfo systemInfo, String processId, String sessionId) throws UnauthorizedException {
        
        try {
            UserExtractor userExtractor = SysManagerConfig.getUserExtractor();
            // "@AU@" with an empty password is the identity used for anonymous passports; tokens
            // carrying this id are routed back here.
            return new DbPassport(context, systemInfo, userExtractor, "@AU@", "", processId, sessionId);
        } catch (UnauthorizedException e) {
            throw e;
        } catch (Exception e) {
            throw new UnauthorizedException("内部故障, 没办法获得通行证(Passport), 请联系系统管理员以解决故障");
        }
    }

    protected Passport createPassport(Context context,
            HttpServletRequest request, SystemInfo systemInfo, String keyStr,
            String processId, String sessionId) throws UnauthorizedException {
        
        Passport passport = null;
        // A null token gives a null passport rather than an exception. So does a token that fails
        // to decrypt, for example one issued on an earlier day.
        if (keyStr == null) {
            passport = null;
        } else {
            try {
                DES des = new DES();
                des.setKey("soja_" + StringUtils.toLowerCase(SojaProperties.getSystemId()) + 
                        "_" + StringUtils.left(DateUtils.getToday(), 10));
                keyStr = des.decrypt(StringUtils.toNormalString(StringUtils.replaceAll(keyStr, "x", "\\u")));
            } catch (Exception e) {
                return null;
            }

            String userId = StringUtils.getKeyValue(keyStr, "userId");
            String password = StringUtils.getKeyValue(keyStr, "password");
            String keySessionId = StringUtils.getKeyValue(keyStr, "sessionId");
        
            // A token whose sessionId differs from the current one is refused. A token with no
            // sessionId is accepted for any session.
            if (!StringUtils.equals(sessionId, keySessionId) && !StringUtils.isEmpty(keySessionId)) {
                passport = null;
            } else if (StringUtils.equalsIgnoreCase(userId, "@AU@")) {
                passport = this.createAnonymousPassport(context, request, systemInfo, processId, sessionId);
            } else {
                // An empty user id yields null. Otherwise the password stored in the token
                // authenticates again through the named path.
                if (StringUtils.isEmpty(userId)) 
                    passport = null;
                else
                    passport = this.createPassport(context, request, systemInfo, userId, password, processId, sessionId);
            }
        }
        
        return passport;
    }

}
