package soja.sysmanager.impl;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserManager;

/**
 * Holds user state in memory. Writes reach storage only once a UserManager or PropertiesManager is
 * bound, as AuthorizationImpl does.
 */
public class UserImpl implements User {
	private static final long serialVersionUID = 443074550954240280L;

	private String userId = null;
	private String userName = null;
	private Office office = null;
	private Date loginTime = null;
	private Permission permission = null;

	// bound where the user is used (AuthorizationImpl), not part of a serialized user
	private transient UserManager userManager = null;
	private transient PropertiesManager propertiesManager = null;

	public UserImpl() {
	}

	public UserImpl(String userId, String userName, Permission permission, Date loginTime)
			throws UnauthorizedException {
		// userId must be non-null. It is upper-cased and trimmed before the checks, so " ab "
		// becomes "AB". Inner spaces, <, > and . are rejected.
		this.userId = userId.toUpperCase().trim();
		if (StringUtils.indexOf(this.userId, " ") >= 0)
			throw new UnauthorizedException("用户Id非法! 用户Id(" + this.userId + ")中含有空格!");
		else if (StringUtils.indexOf(this.userId, "<") >= 0)
			throw new UnauthorizedException("用户Id非法! 用户Id(" + this.userId + ")中含有 < 符号!");
		else if (StringUtils.indexOf(this.userId, ">") >= 0)
			throw new UnauthorizedException("用户Id非法! 用户Id(" + this.userId + ")中含有 > 符号!");
		else if (StringUtils.indexOf(this.userId, ".") >= 0)
			throw new UnauthorizedException("用户Id非法! 用户Id(" + this.userId + ")中含有 . 符号!");

		this.userName = userName;
		this.permission = permission;
		this.loginTime = loginTime;
	}

	/**
	 * 设置 UserManager
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	/**
	 * 设置 PropertiesManager
	 */
	public void setPropertiesManager(PropertiesManager propertiesManager) {
		this.propertiesManager = propertiesManager;
	}

	/**
	 * 取得用户的唯一Id
	 */
	public String getUserId() {
		// The stored id "@AU@" is reported as 匿名用户.
		return this.isAnonymous() ? "匿名用户" : userId;
	}

	/**
	 * 取得用户名称
	 */
	public String getUserName() {
		// The name is stored raw and HTML-escaped only when read.
		return this.isAnonymous() ? "匿名用户" : StringUtils.escapeHTMLTags(userName);
	}

	/**
	 * 设置用户名
	 * 
	 * @param userName
	 *            String
	 * @throws UnauthorizedException
	 */
	public void setUserName(String userName) throws UnauthorizedException {
		// The local name changes even without a UserManager. It is persisted only when one is
		// bound.
		this.userName = userName;
		if (userManager != null) {
			userManager.updateUserName(this, userName);
		}
	}

	/**
	 * 设置密码
	 * 
	 * @param password
	 *            String
	 * @throws UnauthorizedException
	 */
	public void setPassword(String password) throws UnauthorizedException {
		// The password is not kept in this object. Without a UserManager the call does nothing.
		if (userManager != null) {
			userManager.updateUserPassword(this, password);
		}
	}

	/**
	 * 取得用户所在的单位信息
	 * 
	 * @return Office
	 * @throws UnauthorizedException
	 */
	public Office getOffice() throws UnauthorizedException {
		return office;
	}

	/**
	 * 设置用户所在的单位信息
	 */
	public void setOffice(Office office) throws UnauthorizedException {
		this.office = office;
	}

	/**
	 * 获得用户权限
	 * <p/>
	 * 
	 * @return Permission
	 * @throws UnauthorizedException
	 */
	public Permission getPermission() throws UnauthorizedException {
		return permission;
	}

	/**
	 * 设置用户权限
	 * 
	 * @param permission
	 *            Permission
	 * @throws UnauthorizedException
	 */
	public void setPermission(Permission permission) throws UnauthorizedException {
		// The local permission changes even without a UserManager. It is persisted only when one
		// is bound.
		this.permission = permission;
		if (userManager != null) {
			userManager.updateUserPermission(this, permission);
		}
	}

	/**
	 * 获取用户登录时间
	 * 
	 * @return Date
	 */
	public Date getLoginTime() {
		return this.loginTime;
	}

	/**
	 * 设置用户登录时间
	 * 
	 * @param loginTime
	 */
	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * 转换为字符串
	 * 
	 * @return String
	 */
	public String toString() {
		return this.userId;
	}

	/**
	 * 对象比较
	 * 
	 * @param object
	 *            Object
	 * @return boolean
	 */
	public boolean equals(Object object) {
		boolean result = true;

		if (this == object) {
		} // its a reference-based equal
		else {
			if ((object == null) || (!(object instanceof UserImpl))) {
				result = false;
			} else {
				if (!Objects.equals(userId, ((UserImpl) object).userId)) {
					result = false;
				}
			}
		}

		return result;
	}

	public int hashCode() {
		return Objects.hashCode(userId);
	}

	/**
	 * 是否是匿名用户
	 * 
	 * @return boolean
	 */
	public boolean isAnonymous() {
		// Because the constructor upper-cases ids, this matches the id "@au@" as passed too.
		return userId.equals("@AU@");
	}

	/**
	 * 用户对应系统Id列表
	 * 
	 * @return List
	 */
	public List getSystemIds() {
		// Returns null when no UserManager is bound or the lookup throws UnauthorizedException.
		if (userManager != null) {
			try {
				return userManager.getUserSystemIds(this);
			} catch (UnauthorizedException e) {
			}
		}
		return null;
	}

	/**
	 * 判断用户是否相同
	 * 
	 * @param otherUser
	 *            User
	 * @return boolean
	 */
	public boolean equals(User otherUser) {
		// Case-insensitive and based on getUserId, so any two anonymous users compare equal here.
		return this.getUserId().equalsIgnoreCase(otherUser.getUserId());
	}

	/**
	 * 用户属性集
	 * 
	 * @return Properties
	 * @throws UnauthorizedException
	 */
	public Properties getUserProperties() throws UnauthorizedException {
		// Property access needs a bound PropertiesManager and throws rather than returning null.
		if (propertiesManager == null)
			throw new UnauthorizedException("UserImpl: Not defined PropertiesManager");
		else
			return propertiesManager.getUserProperties(this);
	}

	/**
	 * 根据属性key获得属性值
	 * 
	 * @param key
	 *            String
	 * @return String
	 * @throws UnauthorizedException
	 */
	public String getUserProperty(String key) throws UnauthorizedException {
		if (propertiesManager == null)
			throw new UnauthorizedException("UserImpl: Not defined PropertiesManager");
		else
			return propertiesManager.getUserProperty(this, key);
	}

	/**
	 * 设置用户的属性
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            String
	 * @throws UnauthorizedException
	 */
	public void setUserProperty(String key, String value) throws UnauthorizedException {
		if (propertiesManager == null)
			throw new UnauthorizedException("UserImpl: Not defined PropertiesManager");
		else
			propertiesManager.setUserProperty(this, key, value);
	}

	/**
	 * @param systemInfo
	 *            SystemInfo
	 * @return boolean
	 * @throws UnauthorizedException
	 */
	public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException {
		// Assigning or revoking a system needs a bound UserManager.
		if (userManager == null)
			throw new UnauthorizedException("UserImpl: Not defined UserManager");
		return userManager.assignSystem(this, systemInfo);
	}

	/**
	 * @param systemInfo
	 *            SystemInfo
	 * @return boolean
	 * @throws UnauthorizedException
	 */
	public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException {
		if (userManager == null)
			throw new UnauthorizedException("UserImpl: Not defined UserManager");
		return userManager.revokeSystem(this, systemInfo);
	}

	public boolean isRootUser() {
		// A root user belongs to an office at level 1. With no office set, this is false.
		return (office != null) && (office.getOfficeLevel() == 1);
	}

	public boolean isSystemUser() {
		boolean result = false;
		try {
			// False when the permission lookup throws UnauthorizedException.
			result = this.getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS);
		} catch (UnauthorizedException e) {
		}
		return result;
	}

}
