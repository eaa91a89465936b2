/*
 * Keeps the DfcOfficeSystem links that tie offices to systems. It provides insert, delete, lookups
 * by system, and a check for links to other systems. Lookups go through query, which can turn on a
 * 5-minute OFFICESYSTEM cache. Each write clears that cache.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;

import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 系统支持类：单位归属系统 (DfcOfficeSystem) <br>
 **/
public class TableOfficeSystem extends DbTable {
  public TableOfficeSystem() {
    setTableName("DfcOfficeSystem");
    appendField("单位ID", "officeId", DbFieldType.STRING);
    // The 系统ID field maps to the column named System.
    appendField("系统ID", "System", DbFieldType.STRING);
  }

  public boolean insert(String systemId, String officeId) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("系统ID", systemId);
    setModifyFieldValue("单位ID", officeId);
    // Clears the cache so later lookups see the new link.
    clearDataCache("OFFICESYSTEM");
    return insert() > 0;
  }

  public boolean delete(String systemId, String officeId) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("单位ID", officeId);
    clearDataCache("OFFICESYSTEM");
    return delete() > 0;
  }

  /**
   * Removes the office from every system at once.
   */
  public boolean deleteByOffice(String officeId) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("单位ID", officeId);
    clearDataCache("OFFICESYSTEM");
    return delete() > 0;
  }

  /**
   * 单位是否也属于其它系统
   */
  public boolean checkOutside(String systemId, String officeId) throws SQLException {
    // Runs without the cache. Returns true when at least one link names a system other than
    // systemId.
    setMaxRow(0);
    return executeDbQuery("Select officeId From DfcOfficeSystem Where officeId = ? And System <> ?", officeId, systemId)
        .next();
  }

  public DbResultSet getOfficesBySystem(String systemId) throws SQLException {
    return query("Select officeId 单位ID, System 系统ID From DfcOfficeSystem Where System = ? Order By officeId", systemId);
  }

  /**
   * 不属于该系统的单位
   */
  public DbResultSet getOfficesExceptSystem(String systemId) throws SQLException {
    // Reads from DfcOfficeInfo and fills 系统ID with '' so the rows match the shape of
    // getOfficesBySystem.
    return query("Select officeId 单位ID, '' 系统ID From DfcOfficeInfo "
        + "Where officeId Not In (Select officeId From DfcOfficeSystem Where System = ?) Order By officeId", systemId);
  }

  /**
   * Returns every link in the table, ordered by office id.
   */
  public Collection getOfficeSystem() throws SQLException {
    return query("Select officeId 单位ID, System 系统ID From DfcOfficeSystem Order By officeId").getRows();
  }

  private DbResultSet query(String sql, String... values) throws SQLException {
    if (DbCacheKeys.OFFICESYSTEM_CACHE_ENABLED) {
      enableDataCache("OFFICESYSTEM", "5m");
    }
    // Paired with the cache setting, this is done before every lookup in this class.
    setMaxRow(0);
    return executeDbQuery(sql, values);
  }
}
