/*
 * Builds per-user alert messages and maintains alert definitions in the system database, all
 * scoped to the system id taken from the SysManagerFactory. getAlerts reads every definition row
 * for the system and counts matching records for the user's office and for the user. It then picks
 * one of two text templates by the check expression and fills placeholders in both the text and
 * the URL. setAlert first confirms the alert exists, then records a value for the user and office,
 * while the other methods pass straight through to TableAlertInfo; each call opens its own system
 * connection and shares it between the table helpers it uses.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.Row;
import soja.sysmanager.AlertManager;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

public class DbAlertManager implements AlertManager {

	/**
	 * Used only to read the current system id for every query in this class.
	 */
	private SysManagerFactory factory;

	public DbAlertManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	/**
	 * Returns one DbAlert per definition row; any exception, including failure to open the
	 * connection, is logged at WARNING and the alerts built before it are returned rather than
	 * thrown, so an empty list may also mean an error.
	 */
	public List getAlerts(User user) throws UnauthorizedException,
			java.sql.SQLException {
		List result = new ArrayList();
		TableAlertInfo tableAlertInfo = new TableAlertInfo();
		TableUserAlert tableUserAlert = new TableUserAlert();
		try {
			String systemId = factory.getSystemInfo().getSystemId();
			String userId = user.getUserId();
			String userName = user.getUserName();
			String officeId = user.getOffice().getOfficeId();
			String officeName = user.getOffice().getOfficeName();

			DbConnection dbConnection = DbResource.createSysDbConnection();
			tableAlertInfo.setDbConnection(dbConnection);
			tableUserAlert.setDbConnection(dbConnection);

			DbResultSet dbrs = tableAlertInfo.getAlerts(factory
					.getSystemInfo().getSystemId());
			while (dbrs.next()) {
				Row row = dbrs.getRow();

				String alertName = row.getString("警示名称");

				String existsAlertText = row.getString("有信息正文");
				String zeroAlertText = row.getString("无信息正文");
				String checkExp = row.getString("检查表达式");
				String alertUrl = row.getString("Url");
				String alertTarget = row.getString("目标");
				// Visibility starts from the user's stored setting and is forced off further down
				// when the resolved text ends up empty.
				boolean isShow = tableUserAlert.getIsShow(userId);

				int officeNum = tableUserAlert.getOfficeAlertCount(systemId,
						alertName, officeId);
				int userNum = tableUserAlert.getUserAlertCount(systemId,
						alertName, userId);

				// the check expression decides whether the office or the user count selects the text
				int checkNum = 0;
				if (StringUtils.equalsIgnoreCase(checkExp, "CountByOffice")
						|| StringUtils
								.equalsIgnoreCase(checkExp, "@CountByOffice@")) {
					checkNum = officeNum;
				} else {
					checkNum = userNum;
				}

				String alertText;
				// Example: check expression "@CountByOffice@" with officeNum 3 and userNum 0 gives
				// checkNum 3, so the exists text is used; with any other expression checkNum is 0
				// and the zero text is used.
				if (checkNum > 0) {
					alertText = existsAlertText;
				} else {
					alertText = zeroAlertText;
				}
				// Placeholders are replaced case-insensitively in the chosen text, and both counts
				// are available whichever one chose the template; "@CountByOffice@ items for
				// @UserName@" with officeNum 3 becomes "3 items for " followed by the user name.
				alertText = StringUtils.replaceIgnoreCase(alertText,
						"@CountByOffice@", String.valueOf(officeNum));
				alertText = StringUtils.replaceIgnoreCase(alertText,
						"@CountByUser@", String.valueOf(userNum));
				alertText = StringUtils.replaceIgnoreCase(alertText,
						"@OfficeId@", officeId);
				alertText = StringUtils.replaceIgnoreCase(alertText,
						"@OfficeName@", officeName);
				alertText = StringUtils.replaceIgnoreCase(alertText, "@UserId@",
						userId);
				alertText = StringUtils.replaceIgnoreCase(alertText,
						"@UserName@", userName);

				// The URL gets the same six substitutions, so links can carry the counts and the
				// office and user identity.
				alertUrl = StringUtils.replaceIgnoreCase(alertUrl,
						"@CountByOffice@", String.valueOf(officeNum));
				alertUrl = StringUtils.replaceIgnoreCase(alertUrl,
						"@CountByUser@", String.valueOf(userNum));
				alertUrl = StringUtils.replaceIgnoreCase(alertUrl,
						"@OfficeId@", officeId);
				alertUrl = StringUtils.replaceIgnoreCase(alertUrl,
						"@OfficeName@", officeName);
				alertUrl = StringUtils.replaceIgnoreCase(alertUrl, "@UserId@",
						userId);
				alertUrl = StringUtils.replaceIgnoreCase(alertUrl,
						"@UserName@", userName);

				// An alert whose text resolves to empty is still returned, only marked as hidden.
				if(StringUtils.isEmpty(alertText)){
					isShow = false;
				}
				
				DbAlert alert = new DbAlert(alertName, alertText, alertUrl,
						alertTarget, isShow);
				result.add(alert);
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "出错!", e);
		}
		return result;
	}

	/**
	 * Throws UnauthorizedException when no definition with this name exists for the current
	 * system; only otherwise is the value written, keyed by system, alert name, office and user.
	 */
	public void setAlert(User user, String alertName, int value)
			throws UnauthorizedException, java.sql.SQLException {
		TableAlertInfo tableAlertInfo = new TableAlertInfo();
		TableUserAlert tableUserAlert = new TableUserAlert();
		DbConnection dbConnection = DbResource.createSysDbConnection();

		tableAlertInfo.setDbConnection(dbConnection);
		DbResultSet dbrs = tableAlertInfo.getAlert(factory
				.getSystemInfo().getSystemId(), alertName);
		if (dbrs.next()) {
			String userId = user.getUserId();
			String officeId = user.getOffice().getOfficeId();
			tableUserAlert.setDbConnection(dbConnection);
			tableUserAlert.setAlert(factory
					.getSystemInfo().getSystemId(), alertName,
					officeId, userId, value);
		} else {
			throw new UnauthorizedException("警示\"" + alertName + "\"不存在!");
		}
	}

	/**
	 * Unlike getAlerts, returns the unprocessed definition rows with no placeholder substitution
	 * and lets SQL errors propagate to the caller.
	 */
	public DbResultSet getDbAlerts() throws UnauthorizedException,
			java.sql.SQLException {
		TableAlertInfo tableAlertInfo = new TableAlertInfo();
		DbConnection dbConnection = DbResource.createSysDbConnection();
		tableAlertInfo.setDbConnection(dbConnection);
		return tableAlertInfo.getAlerts(factory.getSystemInfo()
				.getSystemId());
	}

	/**
	 * Same query limited to one alert name; setAlert uses the same lookup to test existence.
	 */
	public DbResultSet getDbAlerts(String alertName)
			throws UnauthorizedException, java.sql.SQLException {
		TableAlertInfo tableAlertInfo = new TableAlertInfo();
		DbConnection dbConnection = DbResource.createSysDbConnection();
		tableAlertInfo.setDbConnection(dbConnection);
		return tableAlertInfo.getAlert(factory.getSystemInfo()
				.getSystemId(), alertName);
	}

	/**
	 * Texts, check expression, URL and target are stored as given, so placeholders stay raw until
	 * getAlerts resolves them per user.
	 */
	public void insertAlert(String alertName, int orders, String existsText,
			String zeroText, String checkExp, String url, String target)
			throws UnauthorizedException, java.sql.SQLException {
		TableAlertInfo tableAlertInfo = new TableAlertInfo();
		DbConnection dbConnection = DbResource.createSysDbConnection();
		tableAlertInfo.setDbConnection(dbConnection);
		tableAlertInfo.insert(factory.getSystemInfo()
				.getSystemId(), alertName, orders, existsText,
				zeroText, checkExp, url, target);
	}

	public void updateAlert(String alertName, int orders, String existsText,
			String zeroText, String checkExp, String url, String target)
			throws UnauthorizedException, java.sql.SQLException {
		TableAlertInfo tableAlertInfo = new TableAlertInfo();
		DbConnection dbConnection = DbResource.createSysDbConnection();
		tableAlertInfo.setDbConnection(dbConnection);
		tableAlertInfo.update(factory.getSystemInfo()
				.getSystemId(), alertName, orders, existsText,
				zeroText, checkExp, url, target);
	}

	/**
	 * Removes the named definition for the current system only.
	 */
	public void deleteAlert(String alertName) throws UnauthorizedException,
			java.sql.SQLException {
		TableAlertInfo tableAlertInfo = new TableAlertInfo();
		DbConnection dbConnection = DbResource.createSysDbConnection();
		tableAlertInfo.setDbConnection(dbConnection);
		tableAlertInfo.delete(factory.getSystemInfo().getSystemId(),
				alertName);
	}

}
