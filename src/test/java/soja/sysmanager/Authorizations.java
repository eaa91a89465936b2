package soja.sysmanager;

import java.lang.reflect.Proxy;

/**
 * An Authorization of a passport's user in a system, for the tests (AuthorizationImpl joins the Db back end).
 */
public final class Authorizations {
	public static Authorization of(Passport passport, SystemInfo system) {
		return of(passport.getUser(), system, passport);
	}

	public static Authorization of(User user, SystemInfo system, Passport passport) {
		return (Authorization) Proxy.newProxyInstance(Authorization.class.getClassLoader(), new Class[] { Authorization.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getUser": return user;
					case "getSystemInfo": return system;
					case "getSystemId": return system.getSystemId();
					case "getSystemName": return system.getSystemName();
					case "getPassport": return passport;
					default: return null;
					}
				});
	}
}
