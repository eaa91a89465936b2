/*
 * Adds, through build, a loginTime column to DfcUserInfo when existsColumnName reports it absent,
 * typed with the inherited dateTime value; the method always returns true.
 */
package soja.sysmanager.dbsupport;

import soja.database.DbSetup;
import soja.database.DbStatement;

/**
 * 表安装程序，处理用户表（【用户信息表】）
 *
 */
public class DbUserSetup extends DbSetup
{
    public DbUserSetup(DbStatement dbStatement) throws Exception
    {
        super(dbStatement);
    }

    public boolean build() throws Exception
    {
        if(!existsColumnName("DfcUserInfo", "loginTime"))
        {
            String sql = "Alter Table DfcUserInfo  Add loginTime " + dateTime;
            execute(sql);
        }

        return true;
    }
}
