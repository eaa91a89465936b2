/*
 * Declares per-user alert lookups and the upkeep of alert definitions identified by alertName.
 * Every method may throw UnauthorizedException or SQLException.
 */
package soja.sysmanager;

import java.sql.SQLException;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.database.DbResultSet;

/**
 * 警示 (提醒) 管理器
 */
public interface AlertManager {
	/**
	 * 用户的警示列表
	 */
	List getAlerts(User user) throws UnauthorizedException, SQLException;

	/**
	 * Sets the integer value of one named alert for one user.
	 */
	void setAlert(User user, String alertName, int value) throws UnauthorizedException, SQLException;

	/**
	 * Returns every alert definition as a result set.
	 */
	DbResultSet getDbAlerts() throws UnauthorizedException, SQLException;

	/**
	 * Returns the definitions for one alert name.
	 */
	DbResultSet getDbAlerts(String alertName) throws UnauthorizedException, SQLException;

	/**
	 * insertAlert and updateAlert take the same fields in the same order.
	 */
	void insertAlert(String alertName, int orders, String existsText, String zeroText, String checkExp,
			String url, String target) throws UnauthorizedException, SQLException;

	void updateAlert(String alertName, int orders, String existsText, String zeroText, String checkExp,
			String url, String target) throws UnauthorizedException, SQLException;

	void deleteAlert(String alertName) throws UnauthorizedException, SQLException;
}
