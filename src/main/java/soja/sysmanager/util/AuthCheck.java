/*
 * Static permission checks for the local proxies; each one signals refusal by throwing
 * UnauthorizedException. checkNotNull demands an authenticated user. checkOfficeSetting also
 * demands SYSTEM_RIGHTS for AUTH_SETRIGHT, then limits users of non-top-level offices to their own
 * office and the offices it contains. checkUserSetting applies the permission test against the
 * target user, then the office-scope test against that user's office.
 */
package soja.sysmanager.util;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.User;

/**
 * 本地代理 (proxy.local) 的权限检查
 */
public final class AuthCheck {
	/**
	 * 设置权限类的操作 (建立、删除、分配系统等): 需要系统权限
	 */
	public static final int AUTH_SETRIGHT = 1;

	/**
	 * 其他设置 (如属性): 所需的权限由调用者检查
	 */
	public static final int AUTH_OTHER = 2;

	private AuthCheck() {
	}

	public static void checkNotNull(Authorization authorization) throws UnauthorizedException {
		if (authorization == null || authorization.getUser() == null) {
			throw new UnauthorizedException("还没有通过认证!");
		}
	}

	public static void checkOfficeSetting(Authorization authorization, Office office) throws UnauthorizedException {
		checkOfficeSetting(authorization, office, AUTH_SETRIGHT);
	}

	/**
	 * 非顶级单位的用户只能设置本单位及其下属单位
	 */
	public static void checkOfficeSetting(Authorization authorization, Office office, int kind)
			throws UnauthorizedException {
		checkNotNull(authorization);
		if (office == null) {
			throw new UnauthorizedException("没有指定单位!");
		}
		User user = authorization.getUser();
		if (kind == AUTH_SETRIGHT && !user.getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
			throw new UnauthorizedException("没有设置单位 " + office.getOfficeName() + " 的权限!");
		}
		Office userOffice = user.getOffice();
		// A user with no office, or an office of level 1 or lower, skips this test. A level-2 user
		// may set its own office or one it contains, but not a sibling office.
		if (userOffice != null && userOffice.getOfficeLevel() > 1 && !userOffice.equals(office)
				&& !userOffice.contains(office)) {
			throw new UnauthorizedException("只能设置本单位及其下属单位!");
		}
	}

	/**
	 * 非顶级单位的用户只能设置本单位及其下属单位的用户
	 */
	public static void checkUserSetting(Authorization authorization, User user, int kind)
			throws UnauthorizedException {
		checkNotNull(authorization);
		if (user == null) {
			throw new UnauthorizedException("没有指定用户!");
		}
		if (kind == AUTH_SETRIGHT && !authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
			throw new UnauthorizedException("没有设置用户 " + user.getUserId() + " 的权限!");
		}
		Office office = user.getOffice();
		if (office != null) {
			// AUTH_OTHER avoids repeating the permission test, which was already applied above
			// according to kind, so only the office-scope restriction is checked here.
			checkOfficeSetting(authorization, office, AUTH_OTHER);
		}
	}
}
