/*
 * Manages user accounts by handing each call to one of three pluggable collaborators fetched from
 * SysManagerConfig when the manager is built. An extractor handles lookups and listings, a creator
 * handles creating, deleting and updating users, and a user-system component grants and revokes
 * system access. The constructor hands this manager and the factory's office and properties
 * managers to the extractor and creator so they can call back into them. Every public method first
 * checks that its collaborator exists and throws UnauthorizedException if it does not. Calls
 * scoped to the current system pass the factory's SystemInfo, read at call time.
 */
package soja.sysmanager.impl;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.Role;
import soja.sysmanager.SysManagerConfig;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserCreator;
import soja.sysmanager.UserExtractor;
import soja.sysmanager.UserManager;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.UserSystem;
import soja.validator.Validator;

public class UserManagerImpl implements UserManager {

	/**
	 * Source of the current SystemInfo and of the office and properties managers wired into the
	 * collaborators.
	 */
	private SysManagerFactory factory = null;
	/**
	 * Each of these three may be null when the configuration defines none; the methods that need a
	 * missing one then fail with UnauthorizedException.
	 */
	private UserExtractor userExtractor;
	private UserCreator userCreator;
	private UserSystem userSystem;

	/**
	 * The collaborators are read from SysManagerConfig once here, and the instances captured now
	 * serve every later call of this manager.
	 */
	public UserManagerImpl(SysManagerFactory factory) {
		this.factory = factory;
		this.userExtractor = SysManagerConfig.getUserExtractor();
		this.userCreator = SysManagerConfig.getUserCreator();
		this.userSystem = SysManagerConfig.getUserSystem();
		// Only an extractor or creator that is present gets wired, and each receives this manager
		// plus the factory's managers for its own work.
		if (userExtractor != null) {
			userExtractor.setUserManager(this);
			userExtractor.setOfficeManager(factory.getOfficeManager());
			userExtractor.setPropertiesManager(factory.getPropertiesManager());
		}
		if (userCreator != null) {
			userCreator.setUserManager(this);
			userCreator.setOfficeManager(factory.getOfficeManager());
			userCreator.setPropertiesManager(factory.getPropertiesManager());
		}
	}

	/**
	 * Steps run in this order: creator check, password check, creation, then assignment of the
	 * factory's current system. A missing UserSystem is only detected in that last step, after the
	 * creator has already made the user.
	 */
	public User createUser(String userId, String userName, String password, Office office) throws UserAlreadyExistsException,
			UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}

		// The checker is looked up on each call and runs before the creator is reached, so a
		// password it rejects by throwing never produces a user.
		Validator pwdChecker = SysManagerConfig.getPwdChecker();
		pwdChecker.validate(password);

		// create user
		User user = userCreator.createUser(userId, userName, password, office);

		// assign current system for the user
		assignSystem(user, factory.getSystemInfo());

		return user;
	}

	public User getUser(String userId) throws UserNotFoundException, UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}

		return userExtractor.getUser(userId);
	}

	public User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}

		return userExtractor.getPureUser(userId);
	}

	public void deleteUser(User user) throws UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}

		// delete user
		userCreator.deleteUser(user);
	}

	public void updateUserName(User user, String userName) throws UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}

		// update user name
		userCreator.updateUserName(user, userName);
	}

	public void updateUserPassword(User user, String password) throws UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}

		Validator pwdChecker = SysManagerConfig.getPwdChecker();
		pwdChecker.validate(password);

		// update user password
		userCreator.updateUserPassword(user, password);
	}

	public void updateUserPermission(User user, Permission permission) throws UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}

		// update user permission
		userCreator.updateUserPermission(user, permission);
	}

	public List getUserSystemIds(User user) throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		return userExtractor.getUserSystemIds(user);
	}

	/**
	 * Unlike getUser, the lookup is given the factory's current SystemInfo along with the id.
	 */
	public User getUserOutside(String userId) throws UserNotFoundException, UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		return userExtractor.getUserOutside(factory.getSystemInfo(), userId);
	}

	/**
	 * The listing methods from here on all pass the factory's current SystemInfo, optionally
	 * narrowed by an office or a role.
	 */
	public List getUsers() throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsers(factory.getSystemInfo());
	}

	public List getUsersOutside() throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsersOutside(factory.getSystemInfo());
	}

	public List getUsers(Office office) throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsers(factory.getSystemInfo(), office);
	}

	public List getUsers(Role role) throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsers(factory.getSystemInfo(), role);
	}

	/**
	 * Also called by createUser with the factory's own SystemInfo; the boolean comes straight from
	 * the UserSystem.
	 */
	public boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
		if (userSystem == null) {
			throw new UnauthorizedException("Not defined UserSystem");
		}
		return userSystem.assignSystem(user, systemInfo);
	}

	public boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
		if (userSystem == null) {
			throw new UnauthorizedException("Not defined UserSystem");
		}
		return userSystem.revokeSystem(user, systemInfo);
	}

}
