/*
 * Pluggable writer for users. It receives the user, office and properties managers through
 * setters, then creates and deletes users and updates their name, password and permission. Unlike
 * UserManager.createUser, its createUser does not declare OfficeNotFoundException.
 */
package soja.sysmanager;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 建立和修改用户 (UserManagerImpl 使用), 实现类由配置项 .config.className.userCreator 指定
 */
public interface UserCreator {
	void setUserManager(UserManager userManager);

	void setOfficeManager(OfficeManager officeManager);

	void setPropertiesManager(PropertiesManager propertiesManager);

	User createUser(String userId, String userName, String password, Office office)
			throws UserAlreadyExistsException, UnauthorizedException;

	void deleteUser(User user) throws UnauthorizedException;

	void updateUserName(User user, String userName) throws UnauthorizedException;

	void updateUserPassword(User user, String password) throws UnauthorizedException;

	void updateUserPermission(User user, Permission permission) throws UnauthorizedException;
}
