/*
 * Reads and writes DfcOfficeInfo rows. When a system id is given, reads are limited to offices
 * linked to that system in DfcOfficeSystem. Every read passes through the private query helper. It
 * can turn on a 5-minute OFFICE cache and appends the system filter after the caller's condition.
 * Insert, save and delete clear that cache.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.Row;

/**
 * 系统支持类：单位信息 (DfcOfficeInfo) <br>
 * 单位ID 按级别每级两位; 指定系统时只取属于该系统 (DfcOfficeSystem) 的单位
 **/
public class TableOfficeInfo extends DbTable {
  /**
   * The "1 = 1" lets every condition start with " And", whether or not a system filter follows.
   */
  private static final String SELECT = "Select officeId 单位ID, officeCode 单位代码, officeName 单位名称 From DfcOfficeInfo Where 1 = 1 ";
  /**
   * Added after the caller's condition, so the system id is always the last bound parameter.
   */
  private static final String IN_SYSTEM = " And officeId In (Select officeId From DfcOfficeSystem Where System = ?) ";

  public TableOfficeInfo() {
    setTableName("DfcOfficeInfo");
    appendField("单位ID", "officeId", DbFieldType.STRING);
    appendField("单位代码", "officeCode", DbFieldType.STRING);
    appendField("单位名称", "officeName", DbFieldType.STRING);
  }

  public boolean checkOfficeByCode(String officeCode) throws SQLException {
    // Passing null skips the system filter, so the check runs across all offices.
    return query(null, " And officeCode = ?", officeCode).next();
  }

  /**
   * 按单位ID (不为 null 时) 和单位代码 (不为 null 时) 取单位, 没有时为 null
   */
  public Row getOffice(String systemId, String officeId, String officeCode) throws SQLException {
    DbResultSet dbrs;
    // Both ids match on both columns, and an id alone matches on the id. Otherwise the lookup is
    // by code, even when the code is null.
    if (officeId != null && officeCode != null) {
      dbrs = query(systemId, " And officeId = ? And officeCode = ?", officeId, officeCode);
    } else if (officeId != null) {
      dbrs = query(systemId, " And officeId = ?", officeId);
    } else {
      dbrs = query(systemId, " And officeCode = ?", officeCode);
    }
    return dbrs.next() ? dbrs.getRow() : null;
  }

  public boolean insertOffice(String officeId, String officeCode, String officeName) throws SQLException,
      UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("单位ID", officeId);
    setModifyFieldValue("单位代码", officeCode);
    setModifyFieldValue("单位名称", officeName);
    // Clears the cache so later cached reads include the new office.
    clearDataCache("OFFICE");
    return insert() > 0;
  }

  public boolean saveOffice(String officeId, String officeCode, String officeName) throws SQLException,
      UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("单位代码", officeCode);
    setModifyFieldValue("单位名称", officeName);
    // The office id picks the row and is never changed.
    setQueryFieldValue("单位ID", officeId);
    clearDataCache("OFFICE");
    return update() > 0;
  }

  public boolean deleteOffice(String officeId) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("单位ID", officeId);
    clearDataCache("OFFICE");
    return delete() > 0;
  }

  /**
   * 系统的所有单位 (系统为空时所有单位)
   */
  public Collection getOffices(String systemId) throws SQLException {
    return query(systemId, "").getRows();
  }

  /**
   * 系统中该单位及其下属单位
   */
  public DbResultSet getOffices(String systemId, String officeId) throws SQLException {
    // Prefix match over two-digit levels: officeId "01" becomes "01%", which matches "01", "0101",
    // "010203" and so on.
    return query(systemId, " And officeId Like ?", officeId + "%");
  }

  public DbResultSet getOffices() throws SQLException {
    return query(null, "");
  }

  private DbResultSet query(String systemId, String condition, String... values) throws SQLException {
    if (DbCacheKeys.OFFICE_CACHE_ENABLED) {
      enableDataCache("OFFICE", "5m");
    }
    setMaxRow(0);
    // An empty or null system id skips the DfcOfficeSystem filter.
    if (StringUtils.isEmpty(systemId)) {
      return executeDbQuery(SELECT + condition + " Order By officeId", values);
    }
    // The system id is appended after the condition values. For example, {"01%"} with system "S"
    // becomes {"01%", "S"}, matching the placeholder order of the condition and then IN_SYSTEM.
    String[] parameters = new String[values.length + 1];
    System.arraycopy(values, 0, parameters, 0, values.length);
    parameters[values.length] = systemId;
    return executeDbQuery(SELECT + condition + IN_SYSTEM + " Order By officeId", parameters);
  }
}
