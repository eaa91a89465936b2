/*
 * Maps users to systems in the DfcUserSystem table. It looks up that mapping in both directions,
 * checks whether a user belongs to other systems, lists users outside a system, and inserts and
 * deletes pairs. Every method first clears the modify and query fields, because this one table
 * object keeps those settings between calls and a leftover condition would narrow the next query
 * or write. When DbCacheKeys.USERSYSTEM_CACHE_ENABLED is set, getSystemIds caches the full mapping
 * under the "USERSYSTEM" key, and the per-user and per-system lookups filter that list in memory.
 * The insert and delete methods clear that key so that later reads load fresh data.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;
import soja.search.ExpressionSearchFilter;
import soja.search.SearchUtils;

public class TableUserSystem extends DbTable {

	/**
	 * The logical names 系统Id and 用户Id are the ones the query and modify calls below use. They map
	 * to the system and userId columns.
	 */
	public TableUserSystem() {
		setTableName("DfcUserSystem");
		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("用户Id", "userId", DbFieldType.STRING);
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside the quoted SQL literal, so O'Neil
		// becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 返回所有的用户系统对应列表
	 * 
	 * @return List
	 * @throws soja.database.NoSuchColumnException
	 */
	public List getSystemIds() throws SQLException, UnauthorizedException,
			NoSuchColumnException {
		this.clearModifyField();
		this.clearQueryField();

		String ls_Sql;
		// The aliases 用户ID and 系统ID become the row keys that the expression filters in
		// getUserSystemIds and getUsersBySystem compare against, so renaming them would break
		// those lookups.
		ls_Sql = "Select Distinct userId 用户ID, system 系统ID  "
				+ "From DfcUserSystem ";
		this.setSQL(ls_Sql);
		this.setMaxRow(0);
		//启用用户缓存
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED)
			this.enableDataCache("USERSYSTEM", "5m");
		// With the flag on, the cache is enabled before the query runs, so the result is kept
		// under "USERSYSTEM" with the "5m" argument until it expires or a write clears it.
		return this.executeDbQuery().getRows();

	}

	/**
	 * <p>
	 * 判断系统以外的其它系统是否具有本用户的用户信息
	 * </p>
	 * 
	 * @param systemId
	 *            系统id
	 * @param userId
	 *            用户id
	 * @return boolean 存在返回 true, 否则返回 false.
	 * @throws SQLException
	 */
	public boolean checkOutside(String systemId, String userId)
			throws SQLException {
		// The starting value of true never survives: a returned row gives count > 0, no row gives
		// false, and a NoSuchColumnException gives false.
		boolean result = true;
		try {
			this.clearModifyField();
			this.clearQueryField();

			StringBuffer sbSql = new StringBuffer(
					"Select Count(*) From DfcUserSystem ");
			sbSql.append(" Where userId = '").append(escapeSql(userId)).append("'");
			// Counts the user's rows whose system differs from systemId, which is not upper-cased
			// here, unlike the other lookups. For example, if user A is mapped to S1 and S2,
			// checkOutside("S1","A") counts 1 and returns true; if A is mapped only to S1, the
			// count is 0 and the result is false.
			sbSql.append("  And System <> '").append(escapeSql(systemId)).append("'");
			this.setSQL(sbSql.toString());

			DbResultSet dbrs = this.executeDbQuery();
			if (dbrs.next()) {
				// The count arrives as the row's first column, read as a string and parsed to an
				// int.
				int count = Integer.parseInt(dbrs.getRow().getString(1));
				result = (count > 0);
			} else
				result = false;

		} catch (NoSuchColumnException e) {
			result = false;
		}

		return result;
	}

	/**
	 * 返回用户的系统对应列表
	 * 
	 * @param userId
	 *            String
	 * @return List
	 * @throws soja.database.NoSuchColumnException
	 */
	public List getUserSystemIds(String userId) throws SQLException,
			UnauthorizedException, NoSuchColumnException {
		List lc_UsersBySystem = null;
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) {
			// With caching on, the user's rows are picked from the full cached mapping by matching
			// the 用户ID alias. A null search result falls through to the direct query below.
			lc_UsersBySystem = (List)SearchUtils.search(getSystemIds(), new ExpressionSearchFilter(
					"${用户ID=='" + userId + "'}"));
		}
		if (lc_UsersBySystem == null) {
			this.clearModifyField();
			this.clearQueryField();
	
			// The direct query upper-cases the id before matching it.
			this.setQueryFieldValue("用户Id", StringUtils.toUpperCase(userId));
			this.setMaxRow(0);
			lc_UsersBySystem = this.executeDbQuery().getRows();
		}
		return lc_UsersBySystem;
	}

	/**
	 * 返回系统对应的用户列表
	 * 
	 * @param systemId
	 *            String
	 * @return Collection
	 * @throws soja.database.NoSuchColumnException
	 */
	public Collection getUsersBySystem(String systemId) throws SQLException,
			UnauthorizedException, NoSuchColumnException {
		List lc_UsersBySystem = null;
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) {
			// Works like getUserSystemIds, but filters on the 系统ID alias.
			lc_UsersBySystem = (List)SearchUtils.search(getSystemIds(), new ExpressionSearchFilter(
					"${系统ID=='" + systemId + "'}"));			
		}
		if (lc_UsersBySystem == null) {
			this.clearModifyField();
			this.clearQueryField();
	
			this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
			this.setMaxRow(0);
			lc_UsersBySystem = this.executeDbQuery().getRows();
		}
		return lc_UsersBySystem;
	}

	/**
	 * 返回不属于该系统的用户列表
	 * 
	 * @param systemId
	 *            String
	 * @return DbResultSet
	 * @throws SQLException
	 * @throws soja.base.UnauthorizedException
	 * @throws soja.database.NoSuchColumnException
	 */
	public DbResultSet getUsersExceptSystem(String systemId)
			throws SQLException, UnauthorizedException, NoSuchColumnException {
		this.clearModifyField();
		this.clearQueryField();

		StringBuffer sbSql = new StringBuffer(
				"Select '' 系统Id, userId 用户Id ");
		sbSql.append(" From DfcUserInfo ");
		sbSql.append("Where userId Not In ( ");
		sbSql.append("Select userId From DfcUserSystem ");
		sbSql.append("Where system = '").append(
				escapeSql(StringUtils.toUpperCase(systemId))).append("')");
		sbSql.append(" Order By userId ");
		this.setSQL(sbSql.toString());
		this.setMaxRow(0);
		return this.executeDbQuery();
	}

	/**
	 * 将用户指定到系统中
	 * 
	 * @param systemId
	 *            String
	 * @param userId
	 *            String
	 * @return boolean
	 * @throws SQLException
	 * @throws soja.base.UnauthorizedException
	 */
	public boolean insert(String systemId, String userId) throws SQLException,
			UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		// Only the system id is upper-cased; the user id is stored exactly as passed.
		this.setModifyFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		this.setModifyFieldValue("用户Id", userId);
		boolean result;
		// The cache is cleared only when a row was actually inserted.
		if (this.insert() > 0) {
			//更新缓存
			if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED)
				this.clearDataCache("USERSYSTEM");
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 从某系统中删除某用户
	 * 
	 * @param systemId
	 *            String
	 * @param userId
	 *            String
	 * @return boolean
	 * @throws SQLException
	 * @throws soja.base.UnauthorizedException
	 */
	public boolean delete(String systemId, String userId) throws SQLException,
			UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		// The cache is cleared after the delete runs, so it is dropped even when no row matches.
		this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		this.setQueryFieldValue("用户Id", userId);
		boolean deleted = (this.delete() > 0);
		//更新缓存
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED)
			this.clearDataCache("USERSYSTEM");
		return deleted;
	}

	/**
	 * 删除某系统中所有用户
	 * 
	 * @param systemId
	 *            String
	 * @return boolean
	 * @throws SQLException
	 * @throws soja.base.UnauthorizedException
	 */
	public boolean deleteBySystem(String systemId) throws SQLException,
			UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		// Here the cache is cleared before the delete runs, so it is dropped even if the delete
		// throws or removes nothing.
		this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		//更新缓存
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED)
			this.clearDataCache("USERSYSTEM");
		return (this.delete() > 0);
	}

	/**
	 * 删除某用户在所有系统中的关系
	 * 
	 * @param userId
	 *            String
	 * @return boolean
	 * @throws SQLException
	 * @throws soja.base.UnauthorizedException
	 */
	public boolean deleteByUser(String userId) throws SQLException,
			UnauthorizedException {
		boolean result;
		this.clearModifyField();
		this.clearQueryField();

		// The user id is matched as passed, without the upper-casing that getUserSystemIds
		// applies. As in deleteBySystem, the cache is cleared before the delete.
		this.setQueryFieldValue("用户Id", userId);
		//更新缓存
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED)
            this.clearDataCache("USERSYSTEM");
		result = (this.delete() > 0);

		return result;
	}
}
