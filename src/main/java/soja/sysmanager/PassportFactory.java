/*
 * Gives static entry points for obtaining a Passport. Each one looks up the configured factory
 * through SysManagerConfig on every call and hands its arguments to one of three abstract creation
 * methods: by user id and password, by a single key string, or anonymously. Overloads without a
 * naming Context pass null for it, so subclasses must accept a null ctx. SysManagerConfig decides
 * which subclass does the work.
 */
package soja.sysmanager;

import javax.naming.Context;
import javax.servlet.http.HttpServletRequest;

import soja.base.UnauthorizedException;

public abstract class PassportFactory
{
  public static Passport getPassport(HttpServletRequest src, SystemInfo systemInfo, String userId, String password, String processId, String sessionId)
    throws UnauthorizedException
  {
    PassportFactory factory = SysManagerConfig.getPassportFactory();
    return factory.createPassport(null, src, systemInfo, userId, password, processId, sessionId);
  }

  public static Passport getPassport(Context ctx, HttpServletRequest src, SystemInfo systemInfo, String userId, String password, String processId, String sessionId)
    throws UnauthorizedException
  {
    PassportFactory factory = SysManagerConfig.getPassportFactory();
    return factory.createPassport(ctx, src, systemInfo, userId, password, processId, sessionId);
  }
  
  public static Passport getAnonymousPassport(HttpServletRequest src, SystemInfo systemInfo, String processId, String sessionId)
  throws UnauthorizedException {
	  return getAnonymousPassport(null, src, systemInfo, processId, sessionId);
  }
  
  public static Passport getAnonymousPassport(Context ctx, HttpServletRequest src, SystemInfo systemInfo, String processId, String sessionId)
	    throws UnauthorizedException
	  {
	    PassportFactory factory = SysManagerConfig.getPassportFactory();
	    return factory.createAnonymousPassport(ctx, src, systemInfo, processId, sessionId);
	  }
  
  /**
   * Having five arguments separates this overload from the six-argument user id and password form;
   * the single keyStr takes the place of both credentials.
   */
  public static Passport getPassport(HttpServletRequest src, SystemInfo systemInfo, String keyStr, String processId, String sessionId)
    throws UnauthorizedException
  {
    PassportFactory factory = SysManagerConfig.getPassportFactory();
    return factory.createPassport(null, src, systemInfo, keyStr, processId, sessionId);
  }

  public static Passport getPassport(Context ctx, HttpServletRequest src, SystemInfo systemInfo, String keyStr, String processId, String sessionId)
    throws UnauthorizedException
  {
    PassportFactory factory = SysManagerConfig.getPassportFactory();
    return factory.createPassport(ctx, src, systemInfo, keyStr, processId, sessionId);
  }

  protected abstract Passport createAnonymousPassport(Context ctx, HttpServletRequest src, SystemInfo systemInfo, String processId, String sessionId)
	    throws UnauthorizedException;

  protected abstract Passport createPassport(Context ctx, HttpServletRequest src, SystemInfo systemInfo, String keyStr, String processId, String sessionId)
    throws UnauthorizedException;

  /**
   * Returns the passport for a named user; each subclass decides how userId and password are
   * checked, and it may throw UnauthorizedException.
   */
  protected abstract Passport createPassport(Context ctx, HttpServletRequest src, SystemInfo systemInfo, String userId, String password, String processId, String sessionId)
    throws UnauthorizedException;
}
