/*
 * Implements AlertManager with methods that do nothing: insert, update, delete and setAlert are
 * ignored, getAlerts returns an empty list, and both result-set queries return null. No state is
 * kept, so calls may come in any order and no call affects another.
 */
package soja.sysmanager.blank;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.sysmanager.AlertManager;
import soja.sysmanager.User;

public class BlankAlertManager implements AlertManager {
	
	public void deleteAlert(String alertName) throws UnauthorizedException, SQLException {
	}
	
	/**
	 * A new empty ArrayList on each call, so a caller can iterate or add to it without a null
	 * check; nothing is looked up for the user.
	 */
	public List getAlerts(User user) throws UnauthorizedException, SQLException {
		return new ArrayList();
	}
	
	/**
	 * Both getDbAlerts overloads return null rather than an empty result set, so callers must
	 * check for null before reading rows.
	 */
	public DbResultSet getDbAlerts() throws UnauthorizedException, SQLException {
		return null;
	}
	
	public DbResultSet getDbAlerts(String alertName) throws UnauthorizedException, SQLException {
		return null;
	}
	
	public void insertAlert(String alertName, int orders, String existsText, 
			String zeroText, String checkExp,String url,String target) throws UnauthorizedException, SQLException {
	}
	
	public void setAlert(User user, String alertName, int value) throws UnauthorizedException, SQLException {
	}
	
	public void updateAlert(String alertName, int orders, String existsText, 
			String zeroText, String checkExp,String url,String target) throws UnauthorizedException, SQLException {
	}
}
