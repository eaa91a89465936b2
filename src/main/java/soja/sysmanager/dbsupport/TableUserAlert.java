/*
 * Holds per-user alert counts in DfcUserAlert. Each row also stores the user's office, so an
 * office count is the Sum over that office's rows. count serves both the office and the user
 * totals by changing only the filtered column. setAlert replaces a user's count by deleting the
 * old row and inserting a new one. getIsShow reads the isShow column to decide whether the user
 * sees alerts.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;
import soja.database.UnsupportedConversionException;

/**
 * 系统支持类：用户的警示计数 (DfcUserAlert) <br>
 * 每个用户每项警示一个计数; 单位的计数为其用户计数之和; 显示标志为 N 的用户不显示警示
 **/
public class TableUserAlert extends DbTable {
  public TableUserAlert() {
    setTableName("DfcUserAlert");
    appendField("系统ID", "system", DbFieldType.STRING);
    appendField("警示名称", "alertName", DbFieldType.STRING);
    appendField("单位ID", "officeId", DbFieldType.STRING);
    appendField("用户ID", "userId", DbFieldType.STRING);
    appendField("计数", "value", DbFieldType.INT);
  }

  public boolean getIsShow(String userId) throws SQLException {
    // isShow is not an appended field and is read only through this raw query. Returns true unless
    // some row for the user has 'N'.
    return !executeDbQuery("Select userId From DfcUserAlert Where userId = ? And isShow = 'N'", userId).next();
  }

  public int getOfficeAlertCount(String systemId, String alertName, String officeId) throws SQLException {
    return count("officeId", systemId, alertName, officeId);
  }

  public int getUserAlertCount(String systemId, String alertName, String userId) throws SQLException {
    return count("userId", systemId, alertName, userId);
  }

  private int count(String column, String systemId, String alertName, String id) throws SQLException {
    // column is put directly into the SQL. The only callers pass the fixed names officeId and
    // userId.
    DbResultSet dbrs = executeDbQuery("Select Sum(value) From DfcUserAlert Where system = ? And alertName = ? And "
        + column + " = ?", systemId, alertName, id);
    try {
      // An empty result gives 0. Column and conversion errors are rethrown as SQLException so
      // callers handle one exception type.
      return dbrs.next() ? dbrs.getRow().getInt(1) : 0;
    } catch (NoSuchColumnException e) {
      throw new SQLException(e.getMessage());
    } catch (UnsupportedConversionException e) {
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * 设置用户 (及其单位) 的警示计数
   */
  public boolean setAlert(String systemId, String alertName, String officeId, String userId, int value)
      throws SQLException, UnauthorizedException {
    clearQueryField();
    clearModifyField();
    setQueryFieldValue("系统ID", systemId);
    setQueryFieldValue("警示名称", alertName);
    setQueryFieldValue("用户ID", userId);
    // The number of rows deleted is ignored, so a user with no previous row simply gets an insert.
    delete();
    // Clears the delete's conditions so they do not travel into the insert. The modify fields are
    // still empty at this point.
    clearQueryField();
    setModifyFieldValue("系统ID", systemId);
    setModifyFieldValue("警示名称", alertName);
    // The office id is stored with each user row, which is what lets getOfficeAlertCount add them
    // up by office.
    setModifyFieldValue("单位ID", officeId);
    setModifyFieldValue("用户ID", userId);
    setModifyFieldValue("计数", value);
    return insert() > 0;
  }
}
