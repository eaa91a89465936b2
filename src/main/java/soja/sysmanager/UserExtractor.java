/*
 * Pluggable reader for users, given the user, office and properties managers through setters.
 * Single lookups fail with UserNotFoundException. List lookups take the SystemInfo explicitly and
 * can be narrowed by unit or role, while the Outside forms return users that do not belong to that
 * system.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 读取用户 (UserManagerImpl 和通行证使用), 实现类由配置项 .config.className.userExtractor 指定
 */
public interface UserExtractor {
	void setUserManager(UserManager userManager);

	void setOfficeManager(OfficeManager officeManager);

	void setPropertiesManager(PropertiesManager propertiesManager);

	User getUser(String userId) throws UserNotFoundException, UnauthorizedException;

	User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException;

	/**
	 * 检查输入的密码
	 */
	boolean checkPassword(User user, String inputPassword);

	List getUserSystemIds(User user) throws UnauthorizedException;

	User getUserOutside(SystemInfo systemInfo, String userId) throws UserNotFoundException, UnauthorizedException;

	List getUsers(SystemInfo systemInfo) throws UnauthorizedException;

	List getUsersOutside(SystemInfo systemInfo) throws UnauthorizedException;

	List getUsers(SystemInfo systemInfo, Office office) throws UnauthorizedException;

	List getUsers(SystemInfo systemInfo, Role role) throws UnauthorizedException;
}
