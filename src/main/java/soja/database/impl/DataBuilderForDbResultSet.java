/*
 * Cache builder that holds one query result and hands it out on the first buildData call.
 */
package soja.database.impl;

import java.util.Map;

import soja.database.DbConnection;
import soja.database.DbResultSet;
import soja.lang.cache.DataBuilder;

/**
 * 把一次查询的结果交给数据缓存. 结果只交出一次: 过期或清除后缓存取到 null, 语句就重新查询
 */
public class DataBuilderForDbResultSet implements DataBuilder {
	private DbResultSet dbResultSet;

	public DataBuilderForDbResultSet(DbResultSet dbResultSet) {
		this.dbResultSet = dbResultSet;
	}

	public Object buildData(String key, Map parameters) {
		DbResultSet result = dbResultSet;
		// Clearing the field makes the builder one-shot, so a later rebuild returns null instead
		// of a result the cache already dropped.
		dbResultSet = null;
		return result;
	}

	public void clearData() {
		dbResultSet = null;
	}

	/**
	 * Left empty because the result is already built and needs no connection.
	 */
	public void setDbConnection(DbConnection dbConnection) {
	}
}
