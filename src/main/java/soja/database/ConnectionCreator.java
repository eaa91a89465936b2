package soja.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 为 DbConnection 产生 JDBC 连接
 */
public interface ConnectionCreator {
	/**
	 * 取得一个连接
	 */
	public Connection createConnection() throws SQLException;

	/**
	 * 交还 createConnection 取得的连接
	 */
	public void closeConnection(Connection connection);

	public DbProvider getDbProvider();
}
