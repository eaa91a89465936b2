/*
 * Reads and writes role-based permission rows in the DfcUserMenu table. Each row is keyed by
 * system, a type of U or M, and two ids: for U the ids are the user and the role, and for M they
 * are the menu and the role. The public methods fix the type and hand off to the private get,
 * gets, set, sets and delete helpers, which fill the query and modify fields inherited from
 * DbTable and then run the statement. Every method clears both field sets first, so values left by
 * an earlier call do not carry over. getUserMenu and getUserMenus instead run raw SQL that joins a
 * user's U rows to M rows through the shared role id.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Enumeration;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 菜单权限 <br>
 * 系统 + 类型 + Id1 + Id2 <br>
 * 类 型：U - 用户，M - 菜单 <br>
 * U：Id1 为用户ID，Id2 为角色ID <br>
 * M：Id1 为菜单ID，Id2 为角色ID
 **/
@SuppressWarnings({ "rawtypes" })
public class TableUserMenu extends DbTable {
  // The first argument is the display name and the second is the column, so the type is stored in
  // subsystem, Id1 in userid and Id2 in menuname.
  public TableUserMenu() {
    setTableName("DfcUserMenu");
    appendField("系统", "system", DbFieldType.STRING);
    appendField("类型", "subsystem", DbFieldType.STRING);
    appendField("ID1", "userid", DbFieldType.STRING);
    appendField("ID2", "menuname", DbFieldType.STRING);
    appendField("基本权限", "advanced", DbFieldType.STRING);
    appendField("特殊权限", "special", DbFieldType.STRING);
  }

  // 查询用户的角色权限
  public DbResultSet getUserRole(String ls_System, String ls_UserId, String ls_RoleId) throws SQLException {
    return get(ls_System, "U", ls_UserId, ls_RoleId);
  }

  // 查询用户的角色权限
  public DbResultSet getUserRoles(String ls_System, String ls_UserId) throws SQLException {
    // A null role leaves Id2 out of the filter in gets, so every role row of the user comes back.
    return gets(ls_System, "U", ls_UserId, null);
  }

  // 设置用户角色权限
  public boolean setUserRole(String ls_System, String ls_UserId, String ls_RoleId, 
      Permission permission) throws SQLException, UnauthorizedException {
    return set(ls_System, "U", ls_UserId, ls_RoleId, permission);
  }

  // 设置用户角色权限
  public boolean setUserRoles(String ls_System, String ls_UserId, Permissions permissions) 
      throws SQLException, UnauthorizedException {
    return sets(ls_System, "U", ls_UserId, permissions);
  }

  // 删除用户的角色权限
  public boolean deleteUserRole(String ls_System, String ls_UserId, String ls_RoleId) 
      throws SQLException, UnauthorizedException {
    return delete(ls_System, "U", ls_UserId, ls_RoleId);
  }

  // 查询菜单的角色权限
  public DbResultSet getMenuRole(String ls_System, String ls_MenuId, String ls_RoleId) throws SQLException {
    return get(ls_System, "M", ls_MenuId, ls_RoleId);
  }

  // 查询菜单的角色权限
  public DbResultSet getMenuRoles(String ls_System, String ls_MenuId) throws SQLException {
    return gets(ls_System, "M", ls_MenuId, null);
  }

  // 查询角色的菜单权限
  public DbResultSet getMenuRolesByRole(String ls_System, String ls_RoleId) throws SQLException {
    // A null menu id drops Id1 from the filter, so this returns the rows of every menu granted to
    // the role.
    return gets(ls_System, "M", null, ls_RoleId);
  }

  // 设置菜单的角色权限
  public boolean setMenuRole(String ls_System, String ls_MenuId, String ls_RoleId, 
      Permission permission) throws SQLException, UnauthorizedException {
    return set(ls_System, "M", ls_MenuId, ls_RoleId, permission);
  }

  // 设置菜单的角色权限
  public boolean setMenuRoles(String ls_System, String ls_MenuId, Permissions permissions) 
      throws SQLException, UnauthorizedException {
    return sets(ls_System, "M", ls_MenuId, permissions);
  }

  // 删除菜单的角色权限
  public boolean deleteMenuRole(String ls_System, String ls_MenuId, String ls_RoleId) 
      throws SQLException, UnauthorizedException {
    return delete(ls_System, "M", ls_MenuId, ls_RoleId);
  }

  // 删除菜单的所有角色权限
  public boolean deleteMenuRoleAll(String ls_System, String ls_MenuId) 
      throws SQLException, UnauthorizedException {
    return delete(ls_System, "M", ls_MenuId, null);
  }

  // 删除角色下所有菜单权限
  public boolean deleteMenuRoleByRole(String ls_System, String ls_RoleId) 
      throws SQLException, UnauthorizedException {
    // The null menu id widens delete to every menu row of this role; the result is true when at
    // least one row was removed.
    return delete(ls_System, "M", null, ls_RoleId);
  }

  // 查询用户的菜单权限
  public DbResultSet getUserMenu(String ls_System, String ls_UserId, String ls_MenuId) 
      throws SQLException {
    // System and user id are upper-cased before matching, but the menu id is not, so its case must
    // match the stored value.
    clearQueryField();
    clearModifyField();
    // The self-join links U rows, whose menuname holds a role, to M rows of the same role, whose
    // userid holds a menu, so one row comes back per role that grants the menu. Example: a user
    // with roles R1 and R2, both on menu M5, yields two rows with Id2 M5, each carrying that
    // role's permissions.
    String ls_Sql = "Select u.system 系统, 'X' 类型, u.userId Id1, r.userId Id2, r.advanced 基本权限, r.special 特殊权限 "
        + " from dfcusermenu u, dfcUserMenu r"
        + " where u.system = '"
        + escapeSql(StringUtils.toUpperCase(ls_System))
        + "' and u.userId = '"
        + escapeSql(StringUtils.toUpperCase(ls_UserId))
        + "' and u.subsystem = 'U' and r.system = '"
        + escapeSql(StringUtils.toUpperCase(ls_System))
        + "' and u.menuname = r.menuname "
        + " and r.userId = '" + escapeSql(ls_MenuId) + "' and r.subsystem = 'M' Order By r.userid";
    setMaxRow(0);
    return executeDbQuery(ls_Sql);
  }

  // 查询用户的菜单权限
  public DbResultSet getUserMenus(String ls_System, String ls_UserId) throws SQLException {
    clearQueryField();
    clearModifyField();
    // This is the same join as getUserMenu without the menu filter, sorted by menu id, so a menu
    // reached through several roles appears once per role in adjacent rows.
    String ls_Sql = "Select u.system 系统, 'X' 类型, u.userId Id1, r.userId Id2, r.advanced 基本权限, r.special 特殊权限 "
        + " from dfcusermenu u, dfcUserMenu r"
        + " where u.system = '"
        + escapeSql(StringUtils.toUpperCase(ls_System))
        + "' and u.userId = '"
        + escapeSql(StringUtils.toUpperCase(ls_UserId))
        + "' and u.subsystem = 'U' and r.system = '"
        + escapeSql(StringUtils.toUpperCase(ls_System))
        + "' and u.menuname = r.menuname "
        + " and r.subsystem = 'M' Order By r.userid";
    setMaxRow(0);
    return executeDbQuery(ls_Sql);
  }

  // 转义 SQL 字符串常量中的单引号
  private static String escapeSql(String value) {
    // Each single quote is doubled so the value stays inside its quoted literal, e.g. it's becomes
    // it''s. Null stays null, which string concatenation then writes as the text null.
    return value == null ? null : value.replace("'", "''");
  }

  // 获取
  private DbResultSet get(String ls_System, String ls_Type, String ls_Id1, String ls_Id2)
      throws SQLException {
    // All four values are set even when null, unlike gets, which leaves null ones out of the
    // filter.
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统", ls_System);
    setQueryFieldValue("类型", ls_Type);
    setQueryFieldValue("Id1", ls_Id1);
    setQueryFieldValue("Id2", ls_Id2);
    return executeDbQuery();
  }

  // 获取
  private DbResultSet gets(String ls_System, String ls_Type, String ls_Id1, String ls_Id2)
      throws SQLException {
    clearModifyField();
    clearQueryField();
    setQueryFieldValue("系统", ls_System);
    setQueryFieldValue("类型", ls_Type);
    if (ls_Id1 != null) {
      setQueryFieldValue("Id1", ls_Id1);
    }
    if (ls_Id2 != null) {
      setQueryFieldValue("Id2", ls_Id2);
    }
    // Result caching under USER_MENU is switched on only in this multi-row lookup, and only when
    // the flag is set.
    if (DbCacheKeys.USER_CACHE_ENABLED) {
      enableDataCache("USER_MENU", "5m");
    }
    return executeDbQuery();
  }

  // 设置
  private boolean set(String ls_System, String ls_Type, String ls_Id1, String ls_Id2, Permission permission) throws SQLException,
      UnauthorizedException {
    // Replaces one row: the row with the same four keys is deleted first, then a new one is
    // inserted, and the result reflects only the insert. permission must not be null, and it is
    // read only after the delete has run.
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统", ls_System);
    setQueryFieldValue("类型", ls_Type);
    setQueryFieldValue("Id1", ls_Id1);
    setQueryFieldValue("Id2", ls_Id2);
    delete();
    setModifyFieldValue("系统", ls_System);
    setModifyFieldValue("类型", ls_Type);
    setModifyFieldValue("Id1", ls_Id1);
    setModifyFieldValue("Id2", ls_Id2);
    setModifyFieldValue("基本权限", permission.getAdvancedValue());
    setModifyFieldValue("特殊权限", permission.getSpecial());

    if (StringUtils.equalsIgnoreCase(ls_Type, "U")) {
      clearDataCache("MENU");
    }
    else {
      clearDataCache("USER");
    }
    return insert() > 0;
  }

  // 设置
  private boolean sets(String ls_System, String ls_Type, String ls_Id1, Permissions permissions) throws SQLException,
      UnauthorizedException {
    // The delete matches only system, type and Id1, so every role of that Id1 is removed before
    // one row per role in permissions is inserted. lb_Return starts false, so an empty permissions
    // set still deletes everything but returns false.
    boolean lb_Return = false;
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统", ls_System);
    setQueryFieldValue("类型", ls_Type);
    setQueryFieldValue("Id1", ls_Id1);
    delete();
    // The modify fields are overwritten on each pass, so each insert writes only the current role.
    // The loop stops at the first insert that affects no row, keeping earlier inserts and
    // returning false. Example: with roles R1, R2 and R3 in that order, a failed insert of R2
    // leaves only R1 and returns false.
    for (Enumeration enumRoles = permissions.getRoleIds(); enumRoles.hasMoreElements();) {
      String ls_Id2 = (String) enumRoles.nextElement();
      Permission permission = permissions.getPermission(ls_Id2);
      setModifyFieldValue("系统", ls_System);
      setModifyFieldValue("类型", ls_Type);
      setModifyFieldValue("Id1", ls_Id1);
      setModifyFieldValue("Id2", ls_Id2);
      setModifyFieldValue("基本权限", permission.getAdvancedValue());
      setModifyFieldValue("特殊权限", permission.getSpecial());
      if (insert() > 0) {
        lb_Return = true;
      }
      else {
        lb_Return = false;
      }
      if (lb_Return == false) {
        break;
      }
    }
    if (StringUtils.equalsIgnoreCase(ls_Type, "U")) {
      clearDataCache("MENU");
    }
    else {
      clearDataCache("USER");
    }
    return lb_Return;
  }

  // 删除
  private boolean delete(String ls_System, String ls_Type, String ls_Id1, String ls_Id2) 
      throws SQLException, UnauthorizedException {
    // A null Id1 or Id2 is left out of the filter and so matches any value.
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统", ls_System);
    setQueryFieldValue("类型", ls_Type);
    if (ls_Id1 != null) {
      setQueryFieldValue("Id1", ls_Id1);
    }
    if (ls_Id2 != null) {
      setQueryFieldValue("Id2", ls_Id2);
    }
    boolean lb_Return = delete() > 0;
    // The USER_MENU cache is cleared even when nothing was deleted.
    clearDataCache("USER_MENU");
    return lb_Return;
  }
}
