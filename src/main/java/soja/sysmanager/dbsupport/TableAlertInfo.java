/*
 * Maps the DfcAlertInfo alert definitions and gives list, fetch, insert, update and delete
 * operations keyed by system id and alert name. Each operation first clears the query and modify
 * fields. The same table object can be reused, and without the clearing, conditions or values from
 * an earlier call would carry over. setAlertFields fills the six non-key columns for both insert
 * and update.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 系统支持类：警示 (DfcAlertInfo) <br>
 * 计数大于 0 时显示有信息正文, 否则无信息正文; 检查表达式 CountByOffice 按单位计数, 其它按用户计数
 **/
public class TableAlertInfo extends DbTable {
  /**
   * appendField pairs each logical (Chinese) name used by the calls below with its database
   * column.
   */
  public TableAlertInfo() {
    setTableName("DfcAlertInfo");
    appendField("系统ID", "system", DbFieldType.STRING);
    appendField("警示名称", "alertName", DbFieldType.STRING);
    appendField("序号", "orders", DbFieldType.INT);
    appendField("有信息正文", "existsText", DbFieldType.STRING);
    appendField("无信息正文", "zeroText", DbFieldType.STRING);
    appendField("检查表达式", "checkExp", DbFieldType.STRING);
    appendField("Url", "url", DbFieldType.STRING);
    appendField("目标", "target", DbFieldType.STRING);
  }

  public DbResultSet getAlerts(String systemId) throws SQLException {
    // Clears the conditions and values left by any earlier call on this object.
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统ID", systemId);
    // Alerts come back ordered by 序号 (orders).
    setOrderField("序号");
    setMaxRow(0);
    return executeDbQuery();
  }

  public DbResultSet getAlert(String systemId, String alertName) throws SQLException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("警示名称", alertName);
    return executeDbQuery();
  }

  /**
   * The key columns are set as values here, unlike in update.
   */
  public boolean insert(String systemId, String alertName, int orders, String existsText, String zeroText,
      String checkExp, String url, String target) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setModifyFieldValue("系统ID", systemId);
    setModifyFieldValue("警示名称", alertName);
    setAlertFields(orders, existsText, zeroText, checkExp, url, target);
    // True only when at least one row was inserted.
    return insert() > 0;
  }

  public boolean update(String systemId, String alertName, int orders, String existsText, String zeroText,
      String checkExp, String url, String target) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    // The system id and alert name act as conditions, so an update never changes the key.
    setAlertFields(orders, existsText, zeroText, checkExp, url, target);
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("警示名称", alertName);
    return update() > 0;
  }

  public boolean delete(String systemId, String alertName) throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("警示名称", alertName);
    // Deletes every row matching the system and name, and returns true when at least one went.
    return delete() > 0;
  }

  private void setAlertFields(int orders, String existsText, String zeroText, String checkExp, String url,
      String target) throws SQLException {
    setModifyFieldValue("序号", orders);
    setModifyFieldValue("有信息正文", existsText);
    setModifyFieldValue("无信息正文", zeroText);
    setModifyFieldValue("检查表达式", checkExp);
    setModifyFieldValue("Url", url);
    setModifyFieldValue("目标", target);
  }
}
