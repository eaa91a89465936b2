/*
 * Stores named string properties per system and user in DfcUserProp and returns them as
 * java.util.Properties. With DbCacheKeys.USERPROP_CACHE_ENABLED set, single-user reads go through
 * getUserProperties(systemId), which loads the whole system into a map of user id to that user's
 * Properties and caches it under USERPROPERTIES. Each successful write clears that cache. Without
 * the flag, a single user's rows are queried directly. System and user ids are upper-cased on
 * every read and write, while property names are kept as given.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;
import soja.database.Row;

/**
 * 用户的属性 <br>
 */
public class TableUserProp extends DbTable {
  public TableUserProp() {
    setTableName("DfcUserProp");
    appendField("系统ID", "system", DbFieldType.STRING);
    appendField("用户ID", "userId", DbFieldType.STRING);
    appendField("名称", "name", DbFieldType.STRING);
    appendField("值", "value", DbFieldType.STRING);
  }

  // 获取
  @SuppressWarnings({ "unchecked" })
  public Properties getUserProperties(String systemId) throws SQLException, UnauthorizedException,
      NoSuchColumnException {
    // Rows are ordered by user, and the result nests one Properties per user inside an outer
    // Properties keyed by user id.
    clearModifyField();
    clearQueryField();
    setOrderField("用户ID");
    setQueryFieldValue("系统ID", StringUtils.toUpperCase(systemId));
    if (DbCacheKeys.USERPROP_CACHE_ENABLED) {
      enableDataCache("USERPROPERTIES", "5m");
    }
    setMaxRow(0);
    DbResultSet dbrs = executeDbQuery();
    Properties lp_Properties = new Properties();
    while (dbrs.next()) {
      Row row = dbrs.getRow();
      if (row != null) {
        String ls_UserId = row.getString("用户ID");
        Properties lp_UserProp = (Properties) lp_Properties.get(ls_UserId);
        if (lp_UserProp == null) {
          lp_UserProp = new Properties();
          lp_Properties.put(ls_UserId, lp_UserProp);
        }
        // Hashtable, which Properties extends, rejects null values, so each value goes through
        // nullToString before it is stored.
        String ls_Value = StringUtils.nullToString(row.getString("值"));
        lp_UserProp.put(row.getString("名称"), ls_Value);
      }
    }
    return lp_Properties;
  }
  
  public String getUserProperty(String systemId, String userId, String name) 
      throws SQLException, UnauthorizedException, NoSuchColumnException {
	  // Returns null when the user has no entry in the cached map, or when the name is absent.
	  Map lm_Properties = this.getUserProperties(systemId, userId);
	  return lm_Properties == null ? null : (String)lm_Properties.get(name);
  }

  public Properties getUserProperties(String systemId, String userId) 
      throws SQLException, UnauthorizedException, NoSuchColumnException {
    // On this path a null value removes the name instead of storing it, since Properties cannot
    // hold null. When a name repeats, the later row decides. No rows gives an empty Properties,
    // not null.
    if (!DbCacheKeys.USERPROP_CACHE_ENABLED) {
      clearQueryField();
      setQueryFieldValue("系统ID", StringUtils.toUpperCase(systemId));
      setQueryFieldValue("用户ID", StringUtils.toUpperCase(userId));
      setMaxRow(0);
      DbResultSet dbrs = executeDbQuery();
      Properties lp_Properties = new Properties();
      while (dbrs.next()) {
        Row row = dbrs.getRow();
        String ls_Value = row.getString("值");
        if (ls_Value == null) {
          lp_Properties.remove(row.getString("名称"));
        }
        else {
          lp_Properties.put(row.getString("名称"), ls_Value);
        }
      }
      return lp_Properties;
    }
    else {
      // The cached map is keyed by the stored, upper-cased user ID, so null comes back when no
      // key matches.
      Properties props = this.getUserProperties(systemId);
      Properties lp_Properties = (Properties) props.get(StringUtils.toUpperCase(userId));
      return lp_Properties;
    }
  }

  // 设置
  public boolean setUserProperty(String systemId, String userId, String name, String value) 
      throws SQLException, UnauthorizedException {
    // Each call inserts a new row and does not update an existing row with the same name.
    clearModifyField();
    clearQueryField();
    setModifyFieldValue("系统ID", StringUtils.toUpperCase(systemId));
    setModifyFieldValue("用户ID", StringUtils.toUpperCase(userId));
    setModifyFieldValue("名称", name);
    setModifyFieldValue("值", value);
    if (insert() > 0) {
      if (DbCacheKeys.USERPROP_CACHE_ENABLED) {
        clearDataCache("USERPROPERTIES");
      }
      return true;
    }
    return false;
  }

  // 设置
  public boolean setUserProperties(String systemId, String userId, String nameLike, String value) 
      throws SQLException, UnauthorizedException {
    // A pattern with no % or ? gets % appended, which turns it into a prefix match. For example,
    // color becomes color% and matches both color and colorBg, while a%b is kept as is.
    String pattern = StringUtils.indexOf(nameLike, "%") < 0
                      && StringUtils.indexOf(nameLike, "?") < 0
                      ? nameLike + "%" : nameLike;                      
    clearModifyField();
    clearQueryField();
    setModifyFieldValue("值", value);
    setQueryFieldValue("系统ID", StringUtils.toUpperCase(systemId));
    setQueryFieldValue("用户ID", StringUtils.toUpperCase(userId));
    setQueryFieldValue("名称", pattern, "LIKE");
    // Returns true when at least one matching row was updated, and only then is the cache cleared.
    if (update() > 0) {
      if (DbCacheKeys.USERPROP_CACHE_ENABLED) {
        clearDataCache("USERPROPERTIES");
      }
      return true;
    }
    return false;
  }

  // 删除
  public boolean deleteUserProperty(String systemId, String userId, String name) 
      throws SQLException, UnauthorizedException {
    clearModifyField();
    clearQueryField();
    setQueryFieldValue("系统ID", StringUtils.toUpperCase(systemId));
    setQueryFieldValue("用户ID", StringUtils.toUpperCase(userId));
    setQueryFieldValue("名称", name);
    // Only the named property of this user and system is removed, and the cache is cleared only
    // when a row went.
    if (delete() > 0) {
      if (DbCacheKeys.USERPROP_CACHE_ENABLED) {
        clearDataCache("USERPROPERTIES");
      }
      return true;
    }
    return false;
  }

  // 删除
  public boolean deleteUserProperties(String systemId, String userId) throws SQLException, UnauthorizedException {
    clearModifyField();
    clearQueryField();
    setQueryFieldValue("系统ID", StringUtils.toUpperCase(systemId));
    setQueryFieldValue("用户ID", StringUtils.toUpperCase(userId));
    // Removes all properties of the user within the system.
    if (delete() > 0) {
      if (DbCacheKeys.USERPROP_CACHE_ENABLED) {
        clearDataCache("USERPROPERTIES");
      }
      return true;
    }
    return false;
  }
}
