/*
 * Pluggable strategy that grants a system to a user or withdraws it; each method returns a
 * boolean.
 */
package soja.sysmanager;

import soja.base.UnauthorizedException;

/**
 * 分配和收回用户的系统 (UserManagerImpl 使用), 实现类由配置项 .config.className.userSystem 指定
 */
public interface UserSystem {
	boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;

	boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;
}
