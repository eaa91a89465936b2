/*
 * Contract for user administration in the current system: create, read, change and delete users,
 * list them all or by unit or role, find users outside the system, and assign or revoke systems.
 * The system is implicit here, whereas UserExtractor takes it as a parameter.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 用户管理器
 */
public interface UserManager {
	/**
	 * Can fail because of a missing unit as well as because the user already exists.
	 */
	User createUser(String userId, String userName, String password, Office office)
			throws UserAlreadyExistsException, OfficeNotFoundException, UnauthorizedException;

	User getUser(String userId) throws UserNotFoundException, UnauthorizedException;

	/**
	 * 只取用户本身的信息
	 */
	User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException;

	void deleteUser(User user) throws UnauthorizedException;

	void updateUserName(User user, String userName) throws UnauthorizedException;

	void updateUserPassword(User user, String password) throws UnauthorizedException;

	void updateUserPermission(User user, Permission permission) throws UnauthorizedException;

	/**
	 * 用户允许使用的系统Id列表
	 */
	List getUserSystemIds(User user) throws UnauthorizedException;

	/**
	 * 获取不属于当前系统的用户
	 */
	User getUserOutside(String userId) throws UserNotFoundException, UnauthorizedException;

	List getUsers() throws UnauthorizedException;

	List getUsers(Office office) throws UnauthorizedException;

	List getUsers(Role role) throws UnauthorizedException;

	List getUsersOutside() throws UnauthorizedException;

	boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;

	boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;
}
