/*
 * Maps DfcUserInfo users. It offers inserts together with the office link, field-by-field updates,
 * the login time, lookups, and a password comparison. Every write goes through save, which
 * uppercases the id, clears the USER cache and updates by id. Reads go through query, which turns
 * on a 5-minute USER cache only when asked. Single-user reads uppercase the id too, so lookups do
 * not depend on the case the caller used.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.Row;

/**
 * 系统支持类：用户信息 (DfcUserInfo) <br>
 * 用户ID 保存为大写; 登录时间同时以 "最后登录时间" 和 "登录时间" 读出
 **/
public class TableUserInfo extends DbTable {
  /**
   * loginTime is selected twice, under 最后登录时间 and 登录时间, so callers can read either name.
   */
  private static final String SELECT = "Select userId 用户ID, userName 用户名称, password 密码, advanced 基本权限, "
      + "special 特殊权限, loginTime 最后登录时间, loginTime 登录时间 From DfcUserInfo ";

  public TableUserInfo() {
    setTableName("DfcUserInfo");
    appendField("用户ID", "userId", DbFieldType.STRING);
    appendField("用户名称", "userName", DbFieldType.STRING);
    appendField("密码", "password", DbFieldType.STRING);
    appendField("基本权限", "advanced", DbFieldType.STRING);
    appendField("特殊权限", "special", DbFieldType.STRING);
    appendField("最后登录时间", "loginTime", DbFieldType.DATE);
  }

  public boolean checkExists(String userId) throws SQLException {
    // Skips the cache so a just-inserted or just-deleted user is seen at once.
    return getUser(userId, false) != null;
  }

  /**
   * 新用户及其单位
   */
  public boolean insertUser(String userId, String userName, String password, String officeId, String advancedValue)
      throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    // The user id is stored in upper case.
    setModifyFieldValue("用户ID", StringUtils.toUpperCase(userId));
    setModifyFieldValue("用户名称", userName);
    setModifyFieldValue("密码", password);
    setModifyFieldValue("基本权限", advancedValue);
    // A failed user insert returns false without adding the office link.
    if (insert() <= 0) {
      return false;
    }
    TableUserOffice tableUserOffice = new TableUserOffice();
    // The office link uses this object's connection.
    tableUserOffice.setDbConnection(getDbConnection());
    return tableUserOffice.insert(userId, officeId);
  }

  public boolean saveUserName(String userId, String userName) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("用户名称", userName);
    return save(userId);
  }

  public boolean saveUserPassword(String userId, String password) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("密码", password);
    return save(userId);
  }

  public boolean saveUserRights(String userId, Permission permission) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    // The advanced value and the special text are written together from one Permission.
    setModifyFieldValue("基本权限", permission.getAdvancedValue());
    setModifyFieldValue("特殊权限", permission.getSpecial());
    return save(userId);
  }

  public boolean updateLoginTime(String userId) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    // Stamps the current time as the last login.
    setModifyFieldValue("最后登录时间", new Timestamp(System.currentTimeMillis()));
    return save(userId);
  }

  private boolean save(String userId) throws SQLException, UnauthorizedException {
    // Uppercased so it matches the stored id. The cache is cleared so cached reads pick up the
    // change.
    setQueryFieldValue("用户ID", StringUtils.toUpperCase(userId));
    clearDataCache("USER");
    return update() > 0;
  }

  public Row getUser(String userId) throws SQLException {
    // Whether to use the cache follows the global USER flag.
    return getUser(userId, DbCacheKeys.USER_CACHE_ENABLED);
  }

  /**
   * 用户的记录, 没有时为 null
   */
  public Row getUser(String userId, boolean useCache) throws SQLException {
    DbResultSet dbrs = query(useCache, "Where userId = ?", StringUtils.toUpperCase(userId));
    return dbrs.next() ? dbrs.getRow() : null;
  }

  /**
   * 口令与数据库中的相同
   */
  public boolean checkPassword(String userId, String passwordInDb, String inputPassword) {
    // userId is not used. Both values go through nullToString before the plain string comparison.
    return StringUtils.equals(StringUtils.nullToString(passwordInDb), StringUtils.nullToString(inputPassword));
  }

  public DbResultSet getUsersOfOffice(String officeId) throws SQLException {
    // Never cached, so office membership changes show up at once.
    return query(false, "Where userId In (Select userId From DfcUserOffice Where officeId = ?) Order By userId", officeId);
  }

  /**
   * 具有该角色的用户 (DfcUserMenu 中类型为 U 的记录: Id1 为用户, Id2 为角色)
   */
  public DbResultSet getUsersHaveRole(String roleId) throws SQLException {
    // The role is matched across all systems, because the subquery has no system condition.
    return query(false, "Where userId In (Select userid From DfcUserMenu Where subsystem = 'U' And menuname = ?) Order By userId",
        roleId);
  }

  public Collection getUsers() throws SQLException {
    return query(DbCacheKeys.USER_CACHE_ENABLED, "Order By userId").getRows();
  }

  private DbResultSet query(boolean useCache, String condition, String... values) throws SQLException {
    if (useCache) {
      enableDataCache("USER", "5m");
    }
    // The condition is appended directly after SELECT, so it must begin with "Where" or "Order
    // By".
    setMaxRow(0);
    return executeDbQuery(SELECT + condition, values);
  }
}
