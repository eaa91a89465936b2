/*
 * Records which systems a user may access, as rows in DfcUserSystem keyed by system id and user
 * id. Assigning inserts a row and revoking deletes it, each on a new system connection. SQL
 * failures are logged and then rethrown as UnauthorizedException.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserSystem;

/**
 * 用户可以访问的系统, 保存在 DfcUserSystem
 */
public class DbUserSystem implements UserSystem {

	public boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
		try {
			// Returns the insert's result. The same user and system pair can be passed again, and
			// the outcome depends on the table.
			return tableUserSystem().insert(systemInfo.getSystemId(), user.getUserId());
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(assignSystem)!", e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	public boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
		try {
			return tableUserSystem().delete(systemInfo.getSystemId(), user.getUserId());
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(revokeSystem)!", e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	/**
	 * Opens a new system connection for each operation.
	 */
	private TableUserSystem tableUserSystem() throws SQLException {
		TableUserSystem tableUserSystem = new TableUserSystem();
		tableUserSystem.setDbConnection(DbResource.createSysDbConnection());
		return tableUserSystem;
	}
}
