/*
 * Represents either an anonymous user or the single user set in the XML config file, with id, name
 * and office fixed at construction. Both constructors need the config file to exist and find the
 * office the same way: they read user.office, fall back to user.officeId, and pass that id to
 * XmlOfficeManager.getOffice. isAnonymous compares the id with the literal the no-argument
 * constructor sets, and the permission, root and system checks follow from it, so any other id
 * counts as a full system user.
 */
package soja.sysmanager.xmlsupport;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;

public class XmlUser implements User {
	private static final long serialVersionUID = 1907309515249036091L;
	
	private String userId;		//用户id
	private String userName;	//用户名
	private Office office;		//用户单位

	//默认用户-没有用户id/密码
	public XmlUser() throws UnauthorizedException {
		if(!SojaProperties.getFileExists(XmlConfigFile.getConfigFileName())){
			throw new UnauthorizedException();
		}
		
		this.userId = "Anonymous";			//用户id
		this.userName = "\u533f\u540d\u7528\u6237";	//"匿名用户"		//用户名
		XmlOfficeManager officeManager = new XmlOfficeManager();		//用户单位
		try {
			String officeId = SojaProperties.getFileProperty(
					XmlConfigFile.getConfigFileName(), "user.office");
			// user.officeId is read only when user.office is empty; an unknown id leaves office
			// null, because getOffice returns null rather than throwing.
			if (StringUtils.isEmpty(officeId)) {
				officeId = SojaProperties.getFileProperty(
						XmlConfigFile.getConfigFileName(), "user.officeId");
			}
			this.office = officeManager.getOffice(officeId);
		}
		catch (OfficeNotFoundException ex) {
		}

	}

	//根据id、password获得，从配置文件中获得用户名、单位。
	public XmlUser(String userId, String password)
			throws UnauthorizedException {
		if(!SojaProperties.getFileExists(XmlConfigFile.getConfigFileName())){
			throw new UnauthorizedException();
		}

		String userId_ = SojaProperties.getFileProperty(					//用户id
				XmlConfigFile.getConfigFileName(), "user.userId");
		String userName_ = SojaProperties.getFileProperty(					//用户名
				XmlConfigFile.getConfigFileName(), "user.userName");
		String password_ = SojaProperties.getFileProperty(
				XmlConfigFile.getConfigFileName(), "user.password");  //配置文件获得的密码

		// An empty configured password means the built-in default is accepted, so leaving
		// user.password unset does not block login.
		if (StringUtils.isEmpty(password_)) {
			password_ = "manager";      //默认密码
		}  
		if (!StringUtils.equalsIgnoreCase(userId, userId_) 
				|| !StringUtils.equals(password, password_)){		//( id失败, 密码匹配失败)
			throw new UnauthorizedException();
		}

		this.userId = userId;				//用户id
		this.userName = userName_;			//用户名
		XmlOfficeManager officeManager = new XmlOfficeManager();		//用户单位
		try {
			String officeId = SojaProperties.getFileProperty(
					XmlConfigFile.getConfigFileName(), "user.office");
			if (StringUtils.isEmpty(officeId)) {
				officeId = SojaProperties.getFileProperty(
						XmlConfigFile.getConfigFileName(), "user.officeId");
			}
			this.office = officeManager.getOffice(officeId);
		}
		catch (OfficeNotFoundException ex) {
		}
	}
	
	public boolean assignSystem(SystemInfo systemInfo)
			throws UnauthorizedException {
		return false;
	}

	public boolean equals(User otherUser) {
		return false;
	}

	public Date getLoginTime() {
		return null;
	}

	public Office getOffice() throws UnauthorizedException {
		return office;
	}

	public Permission getPermission() throws UnauthorizedException {
		return isAnonymous() ? Permission.NONE_RIGHTS : Permission.SYSTEM_RIGHTS;		//系统权限, 匿名用户没有权限
	}

	public List getSystemIds() {
		return null;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public Properties getUserProperties() throws UnauthorizedException {
		return null;
	}

	public String getUserProperty(String name) throws UnauthorizedException {
		return null;
	}

	/**
	 * The comparison is exact and case-sensitive, so a configured user who logs in with that very
	 * id is also treated as anonymous and gets no rights.
	 */
	public boolean isAnonymous() {
		return "Anonymous".equals(userId);
	}

	public boolean isRootUser() {
		return !isAnonymous();
	}

	public boolean isSystemUser() {
		return !isAnonymous();
	}

	public boolean revokeSystem(SystemInfo systemInfo)
			throws UnauthorizedException {
		return false;
	}

	public void setOffice(Office office) throws UnauthorizedException {
	}

	public void setPassword(String password) throws UnauthorizedException {
	}

	public void setPermission(Permission permission)
			throws UnauthorizedException {
	}

	/**
	 * setUserName is the only setter here that changes state.
	 */
	public void setUserName(String name) throws UnauthorizedException {
		this.userName = name;
	}

	public void setUserProperty(String name, String value)
			throws UnauthorizedException {
	}

}
