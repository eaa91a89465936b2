/*
 * Implements PropertiesManager without storing any properties: every setter and delete call does
 * nothing, and every getter returns null. Because nothing is kept, a value set through
 * setUserProperty or setOfficeProperty is not returned by the matching getter.
 */
package soja.sysmanager.blank;

import java.util.Properties;

import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.User;

public class BlankPropertiesManager implements PropertiesManager {
	
	public void deleteOfficeProperties(Office office) throws UnauthorizedException {
	}
	
	public void deleteUserProperties(User user) throws UnauthorizedException {
	}
	
	/**
	 * Null, not an empty Properties object, so callers must check for null before reading keys.
	 */
	public Properties getOfficeProperties(Office office) throws UnauthorizedException {
		return null;
	}
	
	public String getOfficeProperty(Office office, String name) throws UnauthorizedException {
		return null;
	}
	
	public Properties getUserProperties(User user) throws UnauthorizedException {
		return null;
	}
	
	public String getUserProperty(User user, String name) throws UnauthorizedException {
		return null;
	}
	
	/**
	 * Ignores the nameLike pattern and the value, so no matching properties are changed.
	 */
	public void setOfficeProperties(Office office, String nameLike, String value) throws UnauthorizedException {
	}
	
	public void setOfficeProperty(Office office, String name, String value)
			throws UnauthorizedException {
	}
	
	public void setUserProperties(User user, String nameLike, String value) throws UnauthorizedException {
	}
	
	public void setUserProperty(User user, String name, String value) throws UnauthorizedException {
	}
}
