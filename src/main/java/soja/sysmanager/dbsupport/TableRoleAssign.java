/*
 * Manages the type M rows of DfcUserMenu that give roles to a menu. getMenuRoles lists a menu's
 * role ids. setMenuRoles replaces them in one batch of statements. The batch deletes the menu's
 * old type M rows, then inserts one row per role carrying the menu's own 基本权限. Afterwards the MENU
 * and USER caches are cleared.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.UnauthorizedException;
import soja.database.DbParameters;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 系统支持类：菜单分配的角色, 即 DfcUserMenu 中类型为 M 的记录 (Id1 为菜单ID, Id2 为角色ID) <br>
 * 分配的角色取得菜单本身所需的权限
 **/
public class TableRoleAssign extends DbTable {
  public TableRoleAssign() {
    setTableName("DfcUserMenu");
  }

  public DbResultSet getMenuRoles(String systemId, String menuId) throws SQLException {
    setMaxRow(0);
    // userid carries the menu id and menuname carries the role id.
    return executeDbQuery("Select menuname 角色Id From DfcUserMenu Where system = ? And subsystem = 'M' And userid = ? "
        + "Order By menuname", systemId, menuId);
  }

  /**
   * 以这组角色替换菜单原有的角色 (一个事务)
   */
  public boolean setMenuRoles(String systemId, String menuId, String[] roleIds) throws SQLException,
      UnauthorizedException {
    // Slot 0 is the delete and slots 1..n are inserts. An empty roleIds array only deletes, which
    // leaves the menu with no roles.
    String[] sqls = new String[roleIds.length + 1];
    DbParameters[] parameters = new DbParameters[sqls.length];
    sqls[0] = "Delete From DfcUserMenu Where system = ? And subsystem = 'M' And userid = ?";
    parameters[0] = new DbParameters();
    parameters[0].setString(1, systemId);
    parameters[0].setString(2, menuId);
    for (int i = 0; i < roleIds.length; i++) {
      // Copies advanced from the menu's DfcMenuInfo row. If that row does not exist, no role row
      // is inserted.
      sqls[i + 1] = "Insert Into DfcUserMenu (system, subsystem, userid, menuname, advanced, special) "
          + "Select system, 'M', menuId, ?, advanced, '' From DfcMenuInfo Where system = ? And menuId = ?";
      parameters[i + 1] = new DbParameters();
      parameters[i + 1].setString(1, roleIds[i]);
      parameters[i + 1].setString(2, systemId);
      parameters[i + 1].setString(3, menuId);
    }
    // Statements and parameters go as two parallel arrays in the same order.
    getDbStatement().executeUpdate(sqls, parameters);
    clearDataCache("MENU");
    // Users' menu permissions come from these rows, so cached user data is cleared as well.
    clearDataCache("USER");
    return true;
  }
}
