package soja.database;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.database.impl.DbConnectionImpl;
import soja.database.impl.DbDataCacheManager;

/**
 * 数据库连接 (连接池) 的来源, 每个键一个: APP (应用数据库), SYS (系统数据库), 或某个处理标识.
 * 设置在 SOJA_CONFIG.XML 的 database 节点: driver, url, user, password (或 jndiName, 从 setContext 的 Context 查找);
 * database 下名为 sys 或处理标识 (小写) 的子节点给出该键自己的设置, 没有时用 APP 的连接
 */
public class DbResource {
	private static Map dbConnections = new LinkedHashMap();
	private static Context context = null;

	public static void setContext(Context context) {
		DbResource.context = context;
	}

	public static DbConnection createDbConnection() throws SQLException {
		return createDbConnection(null);
	}

	public static DbConnection createSysDbConnection() throws SQLException {
		return createDbConnection("SYS");
	}

	public static synchronized DbConnection createDbConnection(String processId) throws SQLException {
		String key = StringUtils.isEmpty(processId) ? "APP" : StringUtils.toUpperCase(processId);
		String node = "soja.database." + StringUtils.toLowerCase(key) + ".";
		if (SojaProperties.getProperty(node + "url") == null && SojaProperties.getProperty(node + "jndiName") == null)
			key = "APP";
		DbConnection dbConnection = (DbConnection) dbConnections.get(key);
		if (dbConnection == null) {
			DbConnectionImpl dbConnectionImpl = new DbConnectionImpl(createDataSource(key));
			dbConnectionImpl.setConnectionId(key);
			dbConnectionImpl.setProcessId(key);
			dbConnectionImpl.setSystemId(SojaProperties.getSystemId());
			dbConnectionImpl.setDataCacheManager(new DbDataCacheManager());
			dbConnection = dbConnectionImpl;
			dbConnections.put(key, dbConnection);
		}
		return dbConnection;
	}

	private static DataSource createDataSource(String key) throws SQLException {
		String jndiName = getSetting(key, "jndiName");
		if (jndiName != null && context != null) {
			try {
				return (DataSource) context.lookup(jndiName);
			} catch (NamingException e) {
				throw new SQLException("找不到数据源 " + jndiName + ": " + e.getMessage());
			}
		}
		if (getSetting(key, "url") == null)
			throw new SQLException("配置文件没有数据库(" + key + ")的设置 soja.database.url");
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(getSetting(key, "driver"));
		dataSource.setUrl(getSetting(key, "url"));
		dataSource.setUsername(getSetting(key, "user"));
		dataSource.setPassword(getSetting(key, "password"));
		return dataSource;
	}

	/**
	 * soja.database.<key>.<name>, 没有时 soja.database.<name>
	 */
	private static String getSetting(String key, String name) {
		String value = key.equals("APP") ? null
				: SojaProperties.getProperty("soja.database." + StringUtils.toLowerCase(key) + "." + name);
		return value != null ? value : SojaProperties.getProperty("soja.database." + name);
	}

	/**
	 * 已建立的连接, 键为 APP, SYS 或处理标识
	 */
	public static synchronized Map getDbConnections() {
		return new LinkedHashMap(dbConnections);
	}
}
