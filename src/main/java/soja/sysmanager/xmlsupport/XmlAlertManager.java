/*
 * Implements AlertManager with no behaviour: every method either does nothing or returns null, so
 * alerts are neither stored nor read.
 */
package soja.sysmanager.xmlsupport;

import java.sql.SQLException;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.sysmanager.AlertManager;
import soja.sysmanager.User;

public class XmlAlertManager implements AlertManager
{
	public void deleteAlert(String alertName) throws UnauthorizedException,
			SQLException 
	{
	}

	/**
	 * Callers receive null rather than an empty List and must check for it before iterating.
	 */
	public List getAlerts(User user) throws UnauthorizedException,
			SQLException 
	{
		return null;
	}

	/**
	 * Both getDbAlerts overloads return null, whatever the alert name.
	 */
	public DbResultSet getDbAlerts() throws UnauthorizedException, SQLException 
	{
		return null;
	}

	public DbResultSet getDbAlerts(String alertName) throws UnauthorizedException,
			SQLException 
	{
		return null;
	}

	public void insertAlert(String alertName, int orders, String existsText, String zeroText,
			String checkExp, String url, String target) throws UnauthorizedException,
			SQLException 
	{
	}

	public void setAlert(User user, String alertName, int value)
			throws UnauthorizedException, SQLException 
	{
	}

	public void updateAlert(String alertName, int orders, String existsText, String zeroText,
			String checkExp, String url, String target) throws UnauthorizedException,
			SQLException 
	{
	}
	
}
