/*
 * Builds the authorization a passport has within a given system. The two-argument form passes a
 * null naming Context, and every call creates a new AuthorizationImpl, whose constructor may
 * reject it with UnauthorizedException.
 */
package soja.sysmanager;

import javax.naming.Context;

import soja.base.UnauthorizedException;
import soja.sysmanager.impl.AuthorizationImpl;

/**
 * 由通行证产生在指定系统中的认证
 */
public final class AuthorizationFactory {
	private AuthorizationFactory() {
	}

	public static Authorization getAuthorization(SystemInfo systemInfo, Passport passport)
			throws UnauthorizedException {
		return getAuthorization(null, systemInfo, passport);
	}

	public static Authorization getAuthorization(Context context, SystemInfo systemInfo, Passport passport)
			throws UnauthorizedException {
		return new AuthorizationImpl(context, systemInfo, passport);
	}
}
