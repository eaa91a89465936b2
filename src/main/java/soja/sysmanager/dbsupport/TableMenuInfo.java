/*
 * Reads and writes the DfcMenuInfo menu tree for one system. Reads go through the private query
 * helper, which can turn on a 30-minute cache under the key MENU. Updates, moves and deletes clear
 * that cache so the next read refetches. SELECT aliases the columns to the logical names and ends
 * with the system condition, so each read appends "And ..." clauses. createMenu and updateMenu
 * share setMenuFields. updateMenu and moveTo share save, which keys on system and menu id.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.List;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.Row;

/**
 * 系统支持类：菜单 (DfcMenuInfo) <br>
 * 使用标志 T 为可用的菜单; 基本权限 "0" 为不需要权限; 顶级菜单的父菜单为 main
 **/
public class TableMenuInfo extends DbTable {
  /**
   * 使用标志 is not selected, so rows read here do not show whether a menu is in use.
   */
  private static final String SELECT = "Select menuId 菜单ID, parentId 菜单父Id, menuName 菜单名称, menuNum 菜单编号, "
      + "opType 执行类型, opLink 执行链接, otherProp 其他属性, advanced 基本权限 From DfcMenuInfo Where system = ? ";

  public TableMenuInfo() {
    setTableName("DfcMenuInfo");
    appendField("系统ID", "system", DbFieldType.STRING);
    appendField("菜单ID", "menuId", DbFieldType.STRING);
    appendField("菜单父Id", "parentId", DbFieldType.STRING);
    appendField("菜单名称", "menuName", DbFieldType.STRING);
    appendField("菜单编号", "menuNum", DbFieldType.STRING);
    appendField("执行类型", "opType", DbFieldType.STRING);
    appendField("执行链接", "opLink", DbFieldType.STRING);
    appendField("其他属性", "otherProp", DbFieldType.STRING);
    appendField("基本权限", "advanced", DbFieldType.STRING);
    appendField("使用标志", "used", DbFieldType.STRING);
  }

  /**
   * 分配给角色的菜单 (DfcUserMenu 中类型为 M 的记录)
   */
  public DbResultSet getMenusByRole(String systemId, String roleId) throws SQLException {
    // In DfcUserMenu type M rows, userid holds the menu id and menuname holds the role id.
    return query("Select m.menuId 菜单Id From DfcMenuInfo m, DfcUserMenu r Where m.system = ? And r.system = m.system "
        + "And r.subsystem = 'M' And r.userid = m.menuId And r.menuname = ? Order By m.menuNum", systemId, roleId);
  }

  /**
   * 系统的菜单 (使用标志为空时所有菜单)
   */
  public DbResultSet getMenus(String systemId, String used) throws SQLException {
    // A null used applies no filter. Any other value, such as "T", keeps only menus with that
    // flag.
    if (used == null) {
      return query(SELECT + "Order By menuNum", systemId);
    }
    return query(SELECT + "And used = ? Order By menuNum", systemId, used);
  }

  /**
   * 直接的子菜单
   */
  public List getMenus(String systemId, String used, String parentMenuId) throws SQLException {
    // Unlike the two-argument form, used is always bound as a condition here, even when it is
    // null.
    return query(SELECT + "And used = ? And parentId = ? Order By menuNum", systemId, used, parentMenuId).getRows();
  }

  public List getAllMenus(String systemId, String used) throws SQLException {
    return getMenus(systemId, used).getRows();
  }

  public Row getMenu(String systemId, String used, String menuId) throws SQLException {
    DbResultSet dbrs = query(SELECT + "And used = ? And menuId = ?", systemId, used, menuId);
    // Returns the first matching row, or null when nothing matches.
    return dbrs.next() ? dbrs.getRow() : null;
  }

  public boolean createMenu(String systemId, String menuId, String parentMenuId, String menuName, String menuNum,
      String operatorType, String operatorLink, String otherProp, Permission permission) throws SQLException,
      UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("系统ID", systemId);
    setModifyFieldValue("菜单ID", menuId);
    // New menus are always created with use flag T.
    setModifyFieldValue("使用标志", "T");
    setMenuFields(parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
    return insert() > 0;
  }

  public boolean updateMenu(String systemId, String menuId, String parentMenuId, String menuName, String menuNum,
      String operatorType, String operatorLink, String otherProp, Permission permission) throws SQLException,
      UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setMenuFields(parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
    // The system and menu ids select the row and are never changed. 使用标志 is left as it was.
    return save(systemId, menuId);
  }

  public boolean deleteMenu(String systemId, String menuId) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("菜单ID", menuId);
    // Clears the menu cache before the delete, so the next cached read does not return the deleted
    // menu.
    clearDataCache("MENU");
    return delete() > 0;
  }

  public boolean moveTo(String systemId, String menuId, String parentMenuId) throws SQLException,
      UnauthorizedException {
    clearQueryField();
    clearModifyField();
    // Only the parent id changes. Passing "main" makes the menu top-level.
    setModifyFieldValue("菜单父Id", parentMenuId);
    return save(systemId, menuId);
  }

  private void setMenuFields(String parentMenuId, String menuName, String menuNum, String operatorType,
      String operatorLink, String otherProp, Permission permission) throws SQLException {
    setModifyFieldValue("菜单父Id", parentMenuId);
    setModifyFieldValue("菜单名称", menuName);
    setModifyFieldValue("菜单编号", menuNum);
    setModifyFieldValue("执行类型", operatorType);
    setModifyFieldValue("执行链接", operatorLink);
    setModifyFieldValue("其他属性", otherProp);
    // A null permission stores "0", which the class comment defines as needing no permission.
    setModifyFieldValue("基本权限", permission == null ? "0" : StringUtils.nullToString(permission.getAdvancedValue()));
  }

  private boolean save(String systemId, String menuId) throws SQLException, UnauthorizedException {
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("菜单ID", menuId);
    // Every write through save clears the MENU cache first.
    clearDataCache("MENU");
    return update() > 0;
  }

  private DbResultSet query(String sql, String... values) throws SQLException {
    // When the flag is on, queries are cached under MENU for 30m. The writes above clear that key.
    if (DbCacheKeys.MENU_CACHE_ENABLED) {
      enableDataCache("MENU", "30m");
    }
    setMaxRow(0);
    return executeDbQuery(sql, values);
  }
}
