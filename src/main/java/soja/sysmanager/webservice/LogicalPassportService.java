/*
 * Remote contract that trades a system, user id, password and process and session ids for a
 * Passport, or refuses with UnauthorizedException.
 */
package soja.sysmanager.webservice;

import soja.base.UnauthorizedException;
import soja.sysmanager.Passport;
import soja.sysmanager.SystemInfo;

/**
 * 远程的通行证服务: 用户名和密码 (都为 null 时为匿名用户) 换取通行证
 */
public interface LogicalPassportService {
	Passport getPassport(SystemInfo systemInfo, String userId, String password, String processId, String sessionId)
			throws UnauthorizedException;
}
