/*
 * Creates, deletes and updates user rows in the system database. createUser validates and
 * normalizes the id, rejects duplicates, inserts the row with data rights and returns a UserImpl
 * wired to the injected properties and user managers, so setUserManager and setPropertiesManager
 * must run first for those to be set. Each successful write then clears the "USER" data cache.
 * deleteUser revokes the user from their office and removes the user's rows from seven tables
 * unless checkAllSystem returns true. SQL errors are rethrown as UnauthorizedException.
 */
package soja.sysmanager.dbsupport;

import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserCreator;
import soja.sysmanager.UserManager;
import soja.sysmanager.impl.UserImpl;

public class DbUserCreator implements UserCreator {
  /**
   * Passed to each UserImpl that createUser returns; null until setPropertiesManager is called.
   */
  private PropertiesManager propertiesManager;
  private UserManager userManager;

  public DbUserCreator() {
  }

  public void setUserManager(UserManager userManager) {
    this.userManager = userManager;
  }

  public void setOfficeManager(OfficeManager officeManager) {
  }

  public void setPropertiesManager(PropertiesManager propertiesManager) {
    this.propertiesManager = propertiesManager;
  }
  
  public User createUser(String userId, String userName, String password, Office office) throws UserAlreadyExistsException, UnauthorizedException {
    // The '@' check runs before normalization and throws without a message; a null userId fails
    // here with NullPointerException.
    if (userId.indexOf("@") >= 0) {
      throw new UnauthorizedException();
    }
    // Upper-cases then trims, e.g. " ab c " becomes "AB C", so the space check below only catches
    // inner spaces like this one.
    userId = userId.toUpperCase().trim();
    if (StringUtils.indexOf(userId, " ") >= 0) {
      throw new UnauthorizedException("用户Id非法! 用户Id(" + userId + ")中含有空格!");
    }
    if (StringUtils.indexOf(userId, "<") >= 0) {
      throw new UnauthorizedException("用户Id非法! 用户Id(" + userId + ")中含有 < 符号!");
    }
    if (StringUtils.indexOf(userId, ">") >= 0) {
      throw new UnauthorizedException("用户Id非法! 用户Id(" + userId + ")中含有 > 符号!");
    }
    if (StringUtils.indexOf(userId, ".") >= 0) {
      throw new UnauthorizedException("用户Id非法! 用户Id(" + userId + ")中含有 . 符号!");
    }
    
    TableUserInfo user_table = new TableUserInfo();
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      user_table.setDbConnection(cnn);
      
      // 如果该用户Id已存在,则抛出异常
      boolean exists = user_table.checkExists(userId);
      // UserAlreadyExistsException is not an SQLException, so it passes through both catch blocks
      // to the caller.
      if (exists) {
        throw new UserAlreadyExistsException();
      }
      
      // office must be non-null; its id is stored on the new user row.
      String officeId = office.getOfficeId();
      // 插入数据
      try {
        // A second connection replaces the one used for the existence check before inserting.
        cnn = DbResource.createSysDbConnection();
        user_table.setDbConnection(cnn);
        // New users start with DATA_RIGHTS, stored by its advanced value; the returned UserImpl
        // carries the same permission.
        boolean b = user_table.insertUser(userId, userName, password, officeId, Permission.DATA_RIGHTS.getAdvancedValue());
        if (!b) {
          // This UnauthorizedException is not an SQLException, so neither catch handles it.
          throw new UnauthorizedException("产生数据出错!");
        }
        DbStatement dbsx = cnn.createDbStatement();
        dbsx.clearDataCache("USER");

        UserImpl new_user = new UserImpl(userId, userName, Permission.DATA_RIGHTS, null);
        new_user.setOffice(office);
        new_user.setPropertiesManager(this.propertiesManager);
        new_user.setUserManager(this.userManager);
        return new_user;
      }
      catch (java.sql.SQLException ex) {
        SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错!", ex);
        throw new UnauthorizedException(ex.getMessage());
      }
    }
    catch (java.sql.SQLException ex) {
      throw new UnauthorizedException(ex.getMessage());
    }
  }

  public void deleteUser(User user) throws UnauthorizedException {
    String aUserId = user.getUserId();
    // 转义单引号,防止SQL注入
    String sqlUserId = aUserId == null ? null : aUserId.replace("'", "''");
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      TableUserOffice tableUserOffice = new TableUserOffice();
      tableUserOffice.setDbConnection(cnn);
      
      Office office = user.getOffice();
      boolean middle = false;
      if (office != null) {
        // When checkAllSystem returns true for this user and office, only the office revocation
        // below happens and the user's rows are kept.
        middle = tableUserOffice.checkAllSystem(user.getUserId(), user.getOffice().getOfficeId());
        // Revocation runs before the delete decision takes effect and whether or not any rows are
        // deleted.
        user.getOffice().revokeUser(user);
      }

      if (!middle) {
        // Seven DELETE statements, DfcUserInfo last after its dependent tables, are collected and
        // run by one executeUpdate call.
        List sqls = new ArrayList();
        DbStatement dbsx = cnn.createDbStatement();
        dbsx.setStmt();
        // sqlUserId has quotes doubled, e.g. O'NEIL becomes O''NEIL; a null id is concatenated as
        // the text null.
        String sql = "DELETE FROM DfcUserGroup WHERE userId = '" + sqlUserId + "'";
        sqls.add(sql);
        sql = "DELETE FROM DfcUserOffice WHERE userId = '" + sqlUserId + "'";
        sqls.add(sql);
        sql = "DELETE FROM DfcUserAlert WHERE userId = '" + sqlUserId + "'";
        sqls.add(sql);
        sql = "DELETE FROM DfcUserMenu WHERE userId = '" + sqlUserId + "'";
        sqls.add(sql);
        sql = "DELETE FROM DfcUserMessage WHERE userId = '" + sqlUserId + "'";
        sqls.add(sql);
        sql = "DELETE FROM DfcUserProp WHERE userId = '" + sqlUserId + "'";
        sqls.add(sql);
        sql = "DELETE FROM DfcUserInfo WHERE userId = '" + sqlUserId + "'";
        sqls.add(sql);

        dbsx.executeUpdate(sqls);

        dbsx.clearDataCache("USER");
      }
    }
    catch (java.sql.SQLException ex) {
      // The caller gets a fixed message rather than the SQL error text, which is only logged.
      SojaLog.log(SojaLevel.WARNING, "执行管理用户管理(UserManager)语句出错!", ex);
      throw new UnauthorizedException("执行语句出错(deleteUser)");
    }
  }
  
  public void updateUserName(User user, String userName) throws UnauthorizedException {
    TableUserInfo tuser = new TableUserInfo();
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      tuser.setDbConnection(cnn);
      // Writes the name by user id on a fresh connection, then clears the "USER" cache; the
      // password and permission updates below follow the same steps.
      tuser.saveUserName(user.getUserId(), userName);
      DbStatement dbsx = cnn.createDbStatement();
      dbsx.clearDataCache("USER");
    }
    catch (java.sql.SQLException ex) {
      SojaLog.log(SojaLevel.SEVERE, "执行语句出错(setUserName)!", ex);
      throw new UnauthorizedException(ex.getMessage());
    }
  }
  
  public void updateUserPassword(User user, String password) throws UnauthorizedException {
    TableUserInfo tuser = new TableUserInfo();
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      tuser.setDbConnection(cnn);
      // The password is passed to saveUserPassword exactly as the caller supplied it.
      tuser.saveUserPassword(user.getUserId(), password);
      DbStatement dbsx = cnn.createDbStatement();
      dbsx.clearDataCache("USER");
    }
    catch (java.sql.SQLException ex) {
      SojaLog.log(SojaLevel.SEVERE, "执行语句出错(setPassword)!", ex);
      throw new UnauthorizedException(ex.getMessage());
    }
  }
  
  public void updateUserPermission(User user, Permission permission) throws UnauthorizedException {
    TableUserInfo tuser = new TableUserInfo();
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      tuser.setDbConnection(cnn);
      // Only the stored rights change here; a User object already held elsewhere is not updated by
      // this method.
      tuser.saveUserRights(user.getUserId(), permission);
      DbStatement dbsx = cnn.createDbStatement();
      dbsx.clearDataCache("USER");
    }
    catch (java.sql.SQLException ex) {
      SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(setPermission)!", ex);
      throw new UnauthorizedException(ex.getMessage());
    }
  }

}
