/*
 * Maps DfcRoleInfo roles for a system. It offers queries for all roles, a user's roles and one
 * role, plus insert, update and delete keyed by system and role id. SELECT aliases the columns to
 * the names that DbRole.load reads. A user's roles are found through the type U rows in
 * DfcUserMenu. No data cache is used here.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 系统支持类：角色 (DfcRoleInfo) <br>
 * 用户的角色为 DfcUserMenu 中类型为 U 的记录 (Id1 为用户ID, Id2 为角色ID)
 **/
public class TableRoleInfo extends DbTable {
  private static final String SELECT = "Select roleId 角色Id, roleName 角色名称, roleNote 角色说明, orderId 序号 "
      + "From DfcRoleInfo Where system = ? ";

  public TableRoleInfo() {
    setTableName("DfcRoleInfo");
    appendField("系统ID", "system", DbFieldType.STRING);
    appendField("角色Id", "roleId", DbFieldType.STRING);
    appendField("角色名称", "roleName", DbFieldType.STRING);
    appendField("角色说明", "roleNote", DbFieldType.STRING);
    appendField("序号", "orderId", DbFieldType.STRING);
  }

  /**
   * 系统的所有角色 (all 为 true), 或者用户具有的角色
   */
  public DbResultSet getRoles(String systemId, boolean all, String userId) throws SQLException {
    // all chooses every role in the system. Otherwise only the roles assigned to userId are
    // returned.
    setMaxRow(0);
    if (all) {
      return executeDbQuery(SELECT + "Order By orderId, roleId", systemId);
    }
    // systemId is bound twice, once for the outer query and once for the subquery. userId is
    // uppercased to match the uppercase ids stored in DfcUserInfo.
    return executeDbQuery(SELECT + "And roleId In (Select menuname From DfcUserMenu Where system = ? And subsystem = 'U' "
        + "And userid = ?) Order By orderId, roleId", systemId, systemId, StringUtils.toUpperCase(userId));
  }

  public DbResultSet getRole(String systemId, String roleId) throws SQLException {
    // Returns all matching rows. The caller scans them for the role id.
    return executeDbQuery(SELECT + "And roleId = ?", systemId, roleId);
  }

  public boolean insert(String systemId, String roleId, String roleName, String roleNote, String orderId)
      throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("系统ID", systemId);
    setModifyFieldValue("角色Id", roleId);
    setModifyFieldValue("角色名称", roleName);
    setModifyFieldValue("角色说明", roleNote);
    setModifyFieldValue("序号", orderId);
    return insert() > 0;
  }

  public boolean update(String systemId, String roleId, String roleName, String roleNote, String orderId)
      throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    // Only the name, note and order change. The system and role id select the row.
    setModifyFieldValue("角色名称", roleName);
    setModifyFieldValue("角色说明", roleNote);
    setModifyFieldValue("序号", orderId);
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("角色Id", roleId);
    return update() > 0;
  }

  public boolean delete(String systemId, String roleId) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("角色Id", roleId);
    return delete() > 0;
  }
}
