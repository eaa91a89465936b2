/*
 * Keeps the user-to-office links in DfcUserOffice and answers which offices a user holds,
 * optionally limited to offices that DfcOfficeSystem links to a given system. User ids are
 * upper-cased on every write and every user lookup. When DbCacheKeys.USEROFFICE_CACHE_ENABLED is
 * set, the single-user lookups filter the all-users list from getOfficeIds(systemId) in memory
 * instead of querying, and insert and delete clear that USERMENU cache. checkOutside and
 * checkAllSystem run their own count queries.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.List;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.search.ExpressionSearchFilter;
import soja.search.SearchUtils;

/**
 * 系统支持类：用户归属单位 <br>
 **/
@SuppressWarnings({ "rawtypes" })
public class TableUserOffice extends DbTable {
  public TableUserOffice() {
    setTableName("DfcUserOffice");
    appendField("用户ID", "userId", DbFieldType.STRING);
    appendField("单位ID", "officeId", DbFieldType.STRING);
  }

  /**
   * 获取系统所有用户的单位
   * 
   * @param systemId
   *          String
   * @throws SQLException
   * @throws UnauthorizedException
   * @throws NoSuchColumnException
   * @return List
   */
  public List getOfficeIds(String systemId) throws SQLException, UnauthorizedException, NoSuchColumnException {
    // When StringUtils.isEmpty holds for systemId, no Where clause is added and every link in the
    // table is returned, as Row objects with columns 用户ID and 单位ID.
    clearModifyField();
    clearQueryField();
    String ls_Sql = "Select userId 用户ID, officeId 单位ID From DfcUserOffice ";
    if (!StringUtils.isEmpty(systemId)) {
      ls_Sql += " Where officeId In ( Select officeId From DfcOfficeSystem Where System = '"
          + escapeSql(systemId) + "')";
    }
    setSQL(ls_Sql);
    setMaxRow(0);
    if (DbCacheKeys.USEROFFICE_CACHE_ENABLED) {
      enableDataCache("USERMENU", "5m");
    }
    DbResultSet dbrs = executeDbQuery();
    List<Row> rs_StructArray = dbrs.getRows();
    return rs_StructArray;
  }

  public List getOfficeIds(String systemId, String userId) throws SQLException, UnauthorizedException,
                 NoSuchColumnException {
    // The name 匿名用户 is replaced by @AU@ before either branch runs, so both branches match on that
    // id.
    if (StringUtils.equalsIgnoreCase(userId, "匿名用户")) {
      userId = "@AU@";
    }

    List<Row> rs_StructArray;
    // With caching on, the full list for the system is fetched and narrowed by an expression
    // filter on the upper-cased user id; the other branch asks the database for the same rows
    // directly.
    if (DbCacheKeys.USEROFFICE_CACHE_ENABLED) {
      rs_StructArray = (List<Row>) SearchUtils.search(getOfficeIds(systemId),
          new ExpressionSearchFilter("${用户ID=='" + StringUtils.toUpperCase(userId) + "'}"));
    }
    else {
      clearModifyField();
      clearQueryField();
      String ls_Sql = "Select userId 用户ID, officeId 单位ID From DfcUserOffice "
                       + " Where userId = '" + escapeSql(StringUtils.toUpperCase(userId)) + "' ";
      if (!StringUtils.isEmpty(systemId)) {
        ls_Sql += " And officeId In ( Select officeId From DfcOfficeSystem Where System = '"
            + escapeSql(systemId) + "')";
      }
      setSQL(ls_Sql);
      setMaxRow(0);
      DbResultSet dbrs = executeDbQuery();
      rs_StructArray = dbrs.getRows();
    }
    return rs_StructArray;
  }

  public String getOfficeId(String systemId, String userId) throws SQLException, UnauthorizedException,
                  NoSuchColumnException {
    String officeId = null;
    // Returns the first matching office, or null when the user has none. When the user has several
    // offices, which one comes first depends on row order, because neither path sorts.
    if (DbCacheKeys.USEROFFICE_CACHE_ENABLED) {
      List lv_Data = (List) SearchUtils.search(getOfficeIds(systemId), new ExpressionSearchFilter("${用户ID=='"
          + StringUtils.toUpperCase(userId) + "'}"));
      if (!lv_Data.isEmpty()) {
        officeId = ((Row) lv_Data.get(0)).getString("单位ID");
      }
    }
    else {
      clearModifyField();
      clearQueryField();
      String ls_Sql = "Select userId 用户ID, officeId 单位ID From DfcUserOffice "
                       + " Where userId = '" + escapeSql(StringUtils.toUpperCase(userId)) + "' ";
      if (!StringUtils.isEmpty(systemId)) {
        ls_Sql += " And officeId In ( Select officeId From DfcOfficeSystem Where System = '"
            + escapeSql(systemId) + "')";
      }
      setSQL(ls_Sql);
      setMaxRow(0);
      DbResultSet dbrs = executeDbQuery();
      if (dbrs.next()) {
        officeId = dbrs.getRow().getString("单位ID");
      }
    }
    return officeId;
  }

  // The cache is cleared only after a successful insert, so a failed insert leaves cached lists
  // untouched.
  public boolean insert(String userId, String officeId) throws SQLException, UnauthorizedException {
    clearModifyField();
    clearQueryField();
    setModifyFieldValue("用户ID", StringUtils.toUpperCase(userId));
    setModifyFieldValue("单位ID", officeId);
    if (insert() > 0) {
      if (DbCacheKeys.USEROFFICE_CACHE_ENABLED) {
        clearDataCache("USERMENU"); // 清除缓存
      }
      return true;
    }
    return false;
  }

  public boolean delete(String userId, String officeId) throws SQLException, UnauthorizedException {
    clearModifyField();
    clearQueryField();
    setQueryFieldValue("用户ID", StringUtils.toUpperCase(userId));
    setQueryFieldValue("单位ID", officeId);
    // The cache is cleared after the delete, whether or not a row is removed.
    int li_Count = delete();
    if (DbCacheKeys.USEROFFICE_CACHE_ENABLED) {
      clearDataCache("USERMENU"); // 清除缓存
    }
    return li_Count > 0;
  }

  // Removes every office link of the user. Unlike the two-argument delete, this one clears the
  // cache before the delete runs.
  public boolean delete(String userId) throws SQLException, UnauthorizedException {
    clearModifyField();
    clearQueryField();
    setQueryFieldValue("用户ID", StringUtils.toUpperCase(userId));
    if (DbCacheKeys.USEROFFICE_CACHE_ENABLED) {
      clearDataCache("USERMENU"); // 清除缓存
    }    
    return delete() > 0;
  }

  // Counts the user's links to offices other than officeId that are linked to some system other
  // than systemId, and returns true when the count is above zero. Example: a user in office A
  // under system S1 and office B under S2 gives checkOutside(S1, user, A) true, since B differs
  // from A and S2 differs from S1. No result row or a NoSuchColumnException gives false.
  public boolean checkOutside(String systemId, String userId, String officeId) throws SQLException {
    boolean result = true;
    clearModifyField();
    clearQueryField();
    try {
      String ls_Sql = "Select Count(*) From DfcUserOffice "
          + " Where userId = '" + escapeSql(StringUtils.toUpperCase(userId)) + "' "
          + " And officeId <> '" + escapeSql(officeId) + "' "
          + " And officeId In ( Select officeId From DfcOfficeSystem Where System <> '" + escapeSql(systemId) + "')";
      setSQL(ls_Sql);
      DbResultSet dbrs = executeDbQuery();
      if (dbrs.next()) {
        if (Integer.parseInt(dbrs.getRow().getString(1)) > 0) {
          return result;
        }
        else {
          return false;
        }
      }
    }
    catch (NoSuchColumnException e) {
    }
    return false;
  }

  // True when the user holds any office other than officeId, in any system. The result is false
  // when the count is zero, when no row comes back or when the column lookup fails.
  public boolean checkAllSystem(String userId, String officeId) throws SQLException {
    boolean result = true;
    clearModifyField();
    clearQueryField();
    try {
      String ls_Sql = "Select Count(*) From DfcUserOffice  Where userId = '"
          + escapeSql(StringUtils.toUpperCase(userId)) + "'  And officeId <> '" + escapeSql(officeId) + "' ";
      setSQL(ls_Sql);
      DbResultSet dbrs = executeDbQuery();
      if (dbrs.next()) {
        if (Integer.parseInt(dbrs.getRow().getString(1)) > 0) {
          return result;
        }
        else {
          return false;
        }
      }
    }
    catch (NoSuchColumnException e) {
    }
    return false;
  }

  // 转义 SQL 字符串常量中的单引号
  private static String escapeSql(String value) {
    // Uses the same quote doubling as TableUserMenu: it's becomes it''s, and null is returned as
    // is.
    return value == null ? null : value.replace("'", "''");
  }
}
