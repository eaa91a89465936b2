/*
 * Creates the DfcWorkRecord table when it is missing and otherwise leaves it alone.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.database.DbSetup;
import soja.database.DbStatement;

/**
 * 表安装程序，处理工作记录表（DfcWorkRecord）: 没有时建立
 */
public class DbWorkRecordSetup extends DbSetup
{
    public DbWorkRecordSetup(DbStatement dbStatement) throws Exception
    {
        super(dbStatement);
    }

    public boolean build() throws Exception
    {
        try
        {
            // Only the exception matters here: an SQLException is taken to mean the table is
            // absent.
            existsColumnName("DfcWorkRecord", "wrDate");
        }
        catch(SQLException e)
        {
            // dateTime is the timestamp column type inherited from DbSetup.
            execute("Create Table DfcWorkRecord (system varchar(20), wrDate " + dateTime + ", userId varchar(50), "
                    + "flag varchar(10), compName varchar(50), detail varchar(2000), officeCode varchar(40), "
                    + "officeName varchar(100), userName varchar(100), tag varchar(100))");
        }

        // Reports success whether the table already existed or was just created.
        return true;
    }
}
