package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.sysmanager.Role;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.SysManagerFactory;

/**
 * 用户组（角色）, 保存在 DfcRoleInfo
 */
public class DbRole implements Role {
	private static final long serialVersionUID = 6018127380455167239L;

	private String roleId;
	private String roleName;
	private String roleNote;
	private String orderId;

	private SysManagerFactory factory;

	/**
	 * 从数据库中读取角色
	 */
	protected DbRole(String roleId, SysManagerFactory factory) throws RoleNotFoundException, UnauthorizedException {
		this.factory = factory;
		try {
			load(roleId, tableRoleInfo().getRole(factory.getSystemInfo().getSystemId(), roleId));
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	/**
	 * 建立角色
	 */
	protected DbRole(String roleId, String roleName, String roleNote, String orderId, SysManagerFactory factory)
			throws UnauthorizedException {
		this.factory = factory;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleNote = roleNote;
		this.orderId = orderId;
		try {
			tableRoleInfo().insert(factory.getSystemInfo().getSystemId(), roleId, roleName, roleNote, orderId);
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	/**
	 * 从已读出的角色中取得
	 */
	protected DbRole(String roleId, DbResultSet roles, SysManagerFactory factory) throws RoleNotFoundException {
		this.factory = factory;
		load(roleId, roles);
	}

	private void load(String roleId, DbResultSet roles) throws RoleNotFoundException {
		try {
			roles.beforeFirst();
			while (roles.next()) {
				Row row = roles.getRow();
				if (StringUtils.equals(row.getString("角色Id"), roleId)) {
					this.roleId = roleId;
					this.roleName = row.getString("角色名称");
					this.roleNote = row.getString("角色说明");
					this.orderId = row.getString("序号");
					return;
				}
			}
		} catch (NoSuchColumnException e) {
			SojaLog.log(SojaLevel.WARNING, e);
		}
		throw new RoleNotFoundException();
	}

	private TableRoleInfo tableRoleInfo() throws SQLException {
		TableRoleInfo tableRoleInfo = new TableRoleInfo();
		tableRoleInfo.setDbConnection(DbResource.createSysDbConnection());
		return tableRoleInfo;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleNote() {
		return roleNote;
	}

	public String getOrderId() {
		return orderId;
	}

	public void set(String roleName, String roleNote, String orderId) throws UnauthorizedException {
		try {
			tableRoleInfo().update(factory.getSystemInfo().getSystemId(), roleId, roleName, roleNote, orderId);
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
		this.roleName = roleName;
		this.roleNote = roleNote;
		this.orderId = orderId;
	}
}
