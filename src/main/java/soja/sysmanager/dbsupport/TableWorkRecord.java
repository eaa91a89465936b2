/*
 * Reads and writes DfcWorkRecord, a log of entries per system and user that records the date, user
 * and office names, tag, flag, computer name and detail text. getWorkRecords builds its conditions
 * from whichever filters are given and returns rows ordered on the date column. createWorkRecord
 * stamps the current time and inserts one row.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

public class TableWorkRecord extends DbTable {

    public TableWorkRecord() {
        setTableName("DfcWorkRecord");
        appendField("系统Id", "system", DbFieldType.STRING);
        appendField("日期", "wrDate", DbFieldType.DATE);
        appendField("用户Id", "userId", DbFieldType.STRING);
        appendField("标志", "flag", DbFieldType.STRING);
        appendField("计算机", "compName", DbFieldType.STRING);
        appendField("信息", "detail", DbFieldType.STRING);
        appendField("单位代码", "officeCode", DbFieldType.STRING);
        appendField("单位名称", "officeName", DbFieldType.STRING);
        appendField("用户名称", "userName", DbFieldType.STRING);
        appendField("标签", "tag", DbFieldType.STRING);
    }

    public DbResultSet getWorkRecords(String systemId, String userId, String tag, String like)
            throws SQLException {
        this.clearQueryField();
        this.clearOrderField();

        // systemId is always a condition. userId, tag and like are added only when
        // StringUtils.isEmpty says they are non-empty.
        this.setQueryFieldValue("系统Id", systemId);
        if (!StringUtils.isEmpty(userId))
            this.setQueryFieldValue("用户Id", userId);
        if (!StringUtils.isEmpty(tag))
            this.setQueryFieldValue("标签", tag);
        if (!StringUtils.isEmpty(like))
            this.setQueryFieldValue("信息", "%" + like + "%", "LIKE");

        this.setOrderField("日期", false);
        // Requests at most 20 rows, in the order set on 日期 above.
        this.setMaxRow(20);
        return this.executeDbQuery();
    }

    public boolean createWorkRecord(String systemId, String userId, String userName,
            String officeCode, String officeName,
            String tag, String flag, String compName, String info) throws SQLException,
            UnauthorizedException {
        this.clearQueryField();
        this.clearOrderField();

        this.setModifyFieldValue("系统Id", systemId);
        // The date is read from the clock when the row is built; callers cannot pass one in.
        this.setModifyFieldValue("日期", new Timestamp(new Date().getTime()));
        this.setModifyFieldValue("用户Id", userId);
        this.setModifyFieldValue("用户名称", userName);
        this.setModifyFieldValue("单位代码", officeCode);
        this.setModifyFieldValue("单位名称", officeName);
        this.setModifyFieldValue("标签", tag);
        this.setModifyFieldValue("标志", flag);
        this.setModifyFieldValue("计算机", compName);
        this.setModifyFieldValue("信息", info);

        int count = this.insert();
        // Success means the insert reported at least one affected row.
        return count >= 1;
    }
}
