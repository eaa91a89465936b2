package soja.database;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

/**
 * 将 JDBC 的 SQLException 转为带说明的 SQLException (各数据库的错误码不同)
 */
public interface DbSQLExceptionTranslator {
	public SQLException buildDbSQLException(String task, SQLException e, String sql);

	default SQLException buildDbSQLException(String task, SQLException e, String[] sql) {
		return buildDbSQLException(task, e, sql == null ? null : Arrays.asList(sql).toString());
	}

	default SQLException buildDbSQLException(String task, SQLException e, Collection sql) {
		return buildDbSQLException(task, e, sql == null ? null : sql.toString());
	}
}
