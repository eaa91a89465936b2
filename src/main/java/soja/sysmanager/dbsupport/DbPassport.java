/*
 * Authenticates a user and wraps the outcome in a passport object. The constructor hands
 * everything to init, which loads the user through a UserExtractor and then, for non-anonymous
 * users with a session string, runs a license check. It then verifies the password and stores a
 * plain key-value string of user id, password and time. getKeyStr encrypts that string with a DES
 * key built from the system id and today's date, so the token can be decoded only on the same day.
 * defineHand offers a system database statement to handshake partners.
 */
package soja.sysmanager.dbsupport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.lang.handshake.HandData;
import soja.lang.handshake.HandShakeable;
import soja.security.DES;
import soja.sysmanager.Passport;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserExtractor;
import soja.sysmanager.UserNotFoundException;

/**
 * Instances made with the no-argument constructor keep every field null; only the protected
 * constructor fills in the user and key string.
 */
public final class DbPassport implements Passport, Serializable, HandShakeable {
    private static final long serialVersionUID = -4240108996525217892L;
    
    private User user = null;
    private String userId = null;
    private String processId = null;
    private String sessionId = null;
    /**
     * Plain key-value text set at the end of init; getKeyStr encrypts it again on each call rather
     * than keeping an encrypted copy.
     */
    private String keyStr = null;
    private SysManagerFactory factory = null;
    
    public DbPassport() { }
    
    protected DbPassport(Context context, SystemInfo systemInfo, UserExtractor userExtractor, String userId, String password, String processId, String sessionId ) 
        throws UnauthorizedException {
        this.init(context, systemInfo, userExtractor, userId, password, processId, sessionId);
    }

    private void init(Context context, SystemInfo systemInfo, UserExtractor userExtractor, String userId, String password, String processId, String sessionId ) 
        throws UnauthorizedException {
        
        // The context is set on DbResource statically before the user lookup below runs.
        DbResource.setContext(context);
        this.userId = userId;
        this.processId = processId;
        this.sessionId = sessionId;

        try {
            // An unknown id raises UserNotFoundException. The catch at the end of this block turns
            // it into the same failure message used for a wrong password, so callers get one
            // answer for both cases.
            this.user = userExtractor.getPureUser(this.userId);
            
            // The license check is skipped for anonymous users and for an empty session string.
            // Otherwise the session string is read as key-value pairs once its commas have become
            // tabs.
            if ( !(this.user.isAnonymous()) && !StringUtils.isEmpty(sessionId)) {
                // 取授权信息
                sessionId = StringUtils.replace(sessionId, ",", "\t");
                String serverName = StringUtils.getKeyValue(sessionId, "ServerName");
                String serverPort = StringUtils.getKeyValue(sessionId, "ServerPort");
                String licInfo = ".l_i_c_e_n_s_e";
                
                // The property key is the literal with its underscores removed. Spaces, newlines
                // and tabs are then stripped, so the license value can be wrapped across lines.
                licInfo = StringUtils.trim(SojaProperties.getAppProperty(StringUtils.replace(licInfo, "_", "")));
                licInfo = StringUtils.replaceAll(licInfo, " ", "");
                licInfo = StringUtils.replaceAll(licInfo, "\n", "");
                licInfo = StringUtils.replaceAll(licInfo, "\t", "");
                String systemId = SojaProperties.getSystemId();
                
                // The check runs only when a system id is configured. Inside it, systemId is
                // replaced by the SystemInfo value, which then keys the cipher.
                if (!StringUtils.isEmpty(systemId)) {
                    // 可以进行授权检查
                    systemId = systemInfo.getSystemId();
                    String license = "";
                    String[] licInfoItems = StringUtils.split(licInfo, ";");
                    for ( int i = 0; i < licInfoItems.length; i++) {
                        if (!StringUtils.contains(licInfoItems[i], "=")) {
                            license = licInfoItems[i];
                            break;
                        } else if (StringUtils.equalsIgnoreCase(StringUtils.before(licInfoItems[i], "="), serverName)
                                || StringUtils.equalsIgnoreCase(StringUtils.before(licInfoItems[i], "="), "DEVELOPEMENT") && 
                                (StringUtils.equalsIgnoreCase(serverName, "127.0.0.1") || StringUtils.equalsIgnoreCase(serverName, "localhost")) ) {
                            license = StringUtils.after(licInfoItems[i], "=");
                            break;
                        }
                    }
                    DES des = new DES();
                    // The key is the upper-cased "systemId:serverPort", so a license decrypts only
                    // for its own system and port; system "erp" on port 8080 gives "ERP:8080".
                    des.setKey(StringUtils.toUpperCase(systemId + ":" + serverPort));
                    try {
                        // Anything from the first colon onward is discarded before decoding.
                        if ( StringUtils.contains(license, ":")) {
                            license = StringUtils.before(license, ":");
                        }
                        license = StringUtils.toNormalString(DbPassport.addCharU(license));
                    
                        license = des.decrypt(license);
                    } catch (Exception uae) {
                        // 如果授权信息不能解密, 则认为是伪装授权的, 直接抛出错误
                        SojaLog.log(SojaLevel.FINEST, "** Invalid license info");
                        String errInfo = "\u5185_\u90e8_\u9519_\u8bef";
                        throw new UnauthorizedException(StringUtils.replace(errInfo, "_", ""));
                    }
                    
                    // 分析授权信息
                    license = StringUtils.replace(license, ",", "\t");
                    
                    // The decrypted text holds comma-separated SI, SN and SP pairs, which are read
                    // after the commas are turned into tabs.
                    String licSystemId = StringUtils.trim(StringUtils.getKeyValue(license, "SI"));
                    String licServerName = StringUtils.trim(StringUtils.getKeyValue(license, "SN"));
                    String licServerPort = StringUtils.trim(StringUtils.getKeyValue(license, "SP"));

                    if (StringUtils.isEmpty(licSystemId)) {
                        // 可以解密但是内容有问题, 而直接抛出错误(确保不能越权)
                        SojaLog.log(SojaLevel.FINEST, "** Invalid license info");
                        String errInfo = "\u5185_\u90e8_\u9519_\u8bef";
                        throw new UnauthorizedException(StringUtils.replace(errInfo, "_", ""));
                    }

                    // 授权检查
                    if (!StringUtils.equalsIgnoreCase(licServerName, StringUtils.replaceAll("u_n_l_i_c_e_n_s_e_d", "_", "")) &&
                            !(StringUtils.equalsIgnoreCase(systemInfo.getSystemId(), licSystemId) &&
                            DbPassport.checkServerName(licServerName, serverName) && StringUtils.equalsIgnoreCase(serverPort, licServerPort)) ) {
                        // Reached when SN is not the literal with underscores removed and the
                        // system id, the server name (checked by checkServerName) or the port
                        // fails to match the license.
                        String errInfo = "\u5185_\u90e8_\u9519_\u8bef";
                        SojaLog.log(SojaLevel.FINEST, "** License not suitable");
                        throw new UnauthorizedException(StringUtils.replace(errInfo, "_", ""));
                    }
                }
            }	
        } catch (UserNotFoundException unfe) {
            SojaLog.log(SojaLevel.FINE, SojaProperties.addPropertyParam(SojaProperties.getProperty("soja.message.sysmanager.userNotFound", "用户没有找到"), userId));
            throw new UnauthorizedException(SojaProperties.getProperty("soja.message.sysmanager.userPassportFailure", "用户认证失败"));
        }
        
        // The password is checked only after the lookup and the license check, so a license
        // failure is reported even when the password is also wrong.
        if ( !userExtractor.checkPassword(this.user, password)) {
            // 口令不正确
            throw new UnauthorizedException(SojaProperties.getProperty("soja.message.sysmanager.userPassportFailure", "用户认证失败"));
        }

        this.keyStr = "";
        this.keyStr = StringUtils.setKeyValue(this.keyStr, "userId", userId);
        this.keyStr = StringUtils.trim(StringUtils.setKeyValue(this.keyStr, "password", password));
        // The time is stored as HH:mm:ss only. Day-level expiry comes from the date in the
        // encryption key.
        this.keyStr = StringUtils.setKeyValue(this.keyStr, "time", DateUtils.formatDate("HH:mm:ss"));
    }
    
    // 实现 Passport 接口
    public User getUser() {
        return this.user;
    }
    
    public String getProcessId() {
        return this.processId;
    }
    
    public String getSessionId() {
        return this.sessionId;
    }
    
    public String getKeyStr() {
        String result = null;
        try {
            DES des = new DES();
            // The key is "soja_" plus the lower-cased system id, "_" and the first ten characters
            // of today's date. A token made yesterday therefore fails to decrypt today.
            des.setKey("soja_" + StringUtils.toLowerCase(SojaProperties.getSystemId()) + 
                    "_" + StringUtils.left(DateUtils.getToday(), 10));
            result = StringUtils.replaceAll(StringUtils.toUnicodeString(des.encrypt(this.keyStr)), "\\u", "x");
        } catch (Exception e) {
        }
        return result;
    }

    public SysManagerFactory getSysManagerFactory() {
        return this.factory;
    }
    
    /**
     * Registers a statement from a new system connection under "SYSDBS". On failure it logs and
     * returns the empty map.
     */
    public Map defineHand() {
        HashMap map = new HashMap();
        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            map.put("SYSDBS", new HandData(dbConnection.createDbStatement()));
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, e);
        }
        return map;
    }
    
    private static boolean checkServerName(String serverNameInLF, String serverName) {
        boolean result;
        if (serverNameInLF == null)
            result = false;
        else {
            result = false;
            if (!StringUtils.equalsIgnoreCase(serverNameInLF, "DEVELOPEMENT")) {
                String serverNames[] = StringUtils.split(serverNameInLF, new String[] { 
                    ";", " "
                });
                for (int i = 0; i < serverNames.length; i++) {
                    if (StringUtils.equalsIgnoreCase(StringUtils.trim(serverNames[i]), "localhost"))
                        return false;
                    if (StringUtils.startsWith(StringUtils.trim(serverNames[i]), "127"))
                        return false;
                    if (StringUtils.equalsIgnoreCase(StringUtils.trim(serverNames[i]), serverName))
                        result = true;
                }
        
            } else {
                result = StringUtils.equalsIgnoreCase(serverName, "localhost") || StringUtils.equalsIgnoreCase(serverName, "127.0.0.1");
            }
        }
        return result;
    }
    
    private static String addCharU(String baseString) {
        String result;
        if (baseString == null)
            result = null;
        else
            if (!StringUtils.startsWith(baseString, "u")) {
                StringBuffer buffer = new StringBuffer();
                char cs[] = baseString.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    if (i % 4 == 0)
                        buffer.append("\\u");
                    buffer.append(cs[i]);
                }
                return buffer.toString();
            } else {
                result = StringUtils.replace(baseString, "u", "\\u");
            }
        return result;
    }
}
