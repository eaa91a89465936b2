/*
 * Reads and creates work records in the system database through TableWorkRecord, opening a new
 * system connection for each call. getWorkRecords turns each result row into a WorkRecordImpl,
 * scoped to the factory's system and optionally to one user, tag and search text. createWorkRecord
 * inserts one record and fills placeholder values when no user is given. Both methods run
 * DbWorkRecordSetup to prepare the work-record table: reads do so after every call, writes only
 * after an exception.
 */
package soja.sysmanager.dbsupport;

import java.util.ArrayList;
import java.util.List;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.Row;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecord;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;
import soja.sysmanager.impl.WorkRecordImpl;

/**
 * 该类对象主要负责工作记录的读取和创建等工作。
 *
 *
 */

public class DbWorkRecordManager implements WorkRecordManager
{
    /**
     * May be null; reads then pass a null system id to the table query.
     */
    private SysManagerFactory factory;

    public DbWorkRecordManager(SysManagerFactory factory)
    {
        this.factory = factory;
    }

    /**
     * 获取指定的工作记录列表。
     *
     * @param user 执行工作的用户对象，如果不指定，则返回所有用户的工作
     *             记录。
     * @param tag 工作标签
     * @param like 工作信息
     *
     * @return 列表，其中的元素类型是soja.sysmanager.WorkRecord
     */
    public List<WorkRecord> getWorkRecords(User user, String tag,
                                            String like) throws UnauthorizedException
    {
        DbConnection dbConnection = null;
        TableWorkRecord lt_WorkRecord = new TableWorkRecord();
        List<WorkRecord> vWorkRecords = new ArrayList<WorkRecord>();

        try
        {
            dbConnection = DbResource.createSysDbConnection();
            lt_WorkRecord.setDbConnection(dbConnection);

            // A null user sends a null user id, which per the method contract covers all users.
            // tag and like are passed through unchanged.
            DbResultSet lrs_WorkRecord =
                lt_WorkRecord.getWorkRecords(factory == null ? null :
                                                factory.getSystemInfo().getSystemId(),
                                             user != null ? user.getUserId() :
                                                              null,
                                             tag, like);
            while(lrs_WorkRecord.next())
            {
                Row lr_WorkRecord = lrs_WorkRecord.getRow();

                WorkRecordImpl lw_WorkRecord = new WorkRecordImpl();
                lw_WorkRecord
                    .setUserId(lr_WorkRecord.getString("用户ID"));
                lw_WorkRecord.setUserName(lr_WorkRecord
                                              .getString("用户名称"));
                lw_WorkRecord.setOfficeCode(lr_WorkRecord
                                                .getString("单位代码"));
                lw_WorkRecord.setOfficeName(lr_WorkRecord
                                                .getString("单位名称"));
                lw_WorkRecord
                    .setTag(lr_WorkRecord.getString("标签"));
                lw_WorkRecord
                    .setInfo(lr_WorkRecord.getString("信息"));
                // The stored 标志 string is converted back to a WorkRecordFlag with
                // WorkRecordFlag.parse.
                lw_WorkRecord.setWorkRecordFlag(WorkRecordFlag
                                                    .parse(lr_WorkRecord
                                                               .getString("标志")));
                lw_WorkRecord
                    .setBuildDate(lr_WorkRecord.getDate("日期"));

                vWorkRecords.add(lw_WorkRecord);
            }

            // This return still runs the finally block first, so setup executes even after a
            // successful read.
            return vWorkRecords;
        }
        catch(Exception e)
        {
            // Any Exception is only logged, and the rows collected before it are returned at the
            // end. No Exception escapes this method as UnauthorizedException.
            SojaLog.log(SojaLevel.WARNING, e);
        }
        finally
        {
            // Runs on every call, success or failure. Its errors are only logged, including the
            // failure to create a statement when no connection was obtained.
            try
            {
                DbWorkRecordSetup work = new DbWorkRecordSetup(dbConnection.createDbStatement());
                work.build();
            }
            catch(Exception e)
            {
                SojaLog.log(SojaLevel.WARNING, e);
            }
        }

        return vWorkRecords;
    }

    /**
     *
     * 创建一条工作记录。
     *
     * @param flag 创建的工作记录类型
     */
    public boolean createWorkRecord(SystemInfo systemInfo,
                                    User user, WorkRecordFlag flag,
                                    String tag,
                                    String info) throws UnauthorizedException
    {
        DbConnection dbConnection = null;
        TableWorkRecord lt_WorkRecord = new TableWorkRecord();

        try
        {
            dbConnection = DbResource.createSysDbConnection();
            lt_WorkRecord.setDbConnection(dbConnection);

            // Without a user the record is attributed to INNER with office N/A. With a user,
            // getOffice is read without a check, so a user with no office leads into the catch and
            // a false result.
            String ls_UserId = "INNER";
            String ls_UserName = "INNER";
            String ls_OfficeCode = "N/A";
            String ls_OfficeName = "N/A";

            if(user != null)
            {
                ls_UserId = user.getUserId();
                ls_UserName = user.getUserName();
                ls_OfficeCode = user.getOffice().getOfficeCode();
                ls_OfficeName = user.getOffice().getOfficeName();
            }

            // The system id comes from systemInfo when that gives a non-null id, otherwise from
            // SojaProperties.getSystemId().
            String systemId = null;
            if(systemInfo != null)
                systemId = systemInfo.getSystemId();
            if(systemId == null)
                systemId = SojaProperties.getSystemId();
            // The flag contributes its stored value and the origin is fixed as WEBSERVER. A false
            // result from the table falls through to return false without running setup.
            if (lt_WorkRecord
                .createWorkRecord(systemId, ls_UserId, ls_UserName, ls_OfficeCode, ls_OfficeName, tag, flag
                                      .getValue(), "WEBSERVER",
                                  info))
            {
                return true;
            }
        }
        catch(Exception e)
        {
            SojaLog.log(SojaLevel.WARNING, e);
            //出错时尝试安装工作记录表
            try
            {
                // Errors from setup are logged as well, and the call still returns false without
                // retrying the insert.
                DbWorkRecordSetup work = new DbWorkRecordSetup(dbConnection.createDbStatement());
                work.build();
            }
            catch(Exception ee)
            {
                SojaLog.log(SojaLevel.WARNING, ee);
            }
        }

        return false;
    }
}
