package soja.console;

import java.util.Map;

import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.security.MD5;

public class System {

	/**
	 * get command note
	 * @return StringBuffer
	 */
	public StringBuffer note() {
		return new StringBuffer("manager system information");
	}
	
	/**
	 * usage for show method
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer show() {
		return new StringBuffer("show system information");
	}

	/**
	 * get system information
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer show(Map properties) {
		String lf = Center.getLf(properties);
		StringBuffer lsb = new StringBuffer();
		lsb.append("startTime: " + SojaProperties.getStartTime() + lf);
		lsb.append("systemId: " + SojaProperties.getSystemId() + lf);
		lsb.append("localName: " + SojaProperties.getLocalName() + lf);
		lsb.append("sojaRoot: " + SojaProperties.getSojaRoot() + lf);
		lsb.append("sojaHome: " + SojaProperties.getSojaHome() + lf);
		lsb.append("configFile: " + SojaProperties.getSojaConfigFileName(SojaProperties.getSystemId()) + lf);
		return lsb;
	}

	/**
	 * usage for login method
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer login() {
		return new StringBuffer("[passwod]: login system and register user");
	}
 
	/**
	 * login action
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer login(Map properties) {
		String ls_PasswordInXml = SojaProperties.getProperty("soja.manager.password");
		String ls_Password = (String) properties.get(Center.SOJA_CONSOLE_PARAMETER);
		StringBuffer lsb = new StringBuffer();
		
		// dealy with initial system, password must equal "manager"
		boolean lb_Initial;
		if( !StringUtils.isEmpty(ls_PasswordInXml) && StringUtils.length(ls_PasswordInXml) >= 10 ) {
			lb_Initial = false;
		} else {
			lb_Initial = true;
		}
		
		// compare with the configured hash, or with the initial password
		if( (!lb_Initial && StringUtils.equals(ls_PasswordInXml, new MD5().hashCode(ls_Password))) ||
				(lb_Initial && StringUtils.equals(ls_Password, "manager")) ) {
			Center.setRights(properties, true);
			lsb.append("Login successfully!");
		} else {
			lsb.append("Invalid password!");
		}
		return lsb;
	}

	/**
	 * usage for logout method
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer logout() {
		return new StringBuffer("logout system and unregister user");
	}

	/**
	 * logout
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer logout(Map properties) {
		Center.setRights(properties, false);
		return new StringBuffer("logoutted!");
	}
}
