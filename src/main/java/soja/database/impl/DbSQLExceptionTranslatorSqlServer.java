/*
 * Maps SQL Server error codes to the same Chinese descriptions and builds the exception through
 * the Oracle translator's build method.
 */
package soja.database.impl;

import java.sql.SQLException;

import soja.database.DbSQLExceptionTranslator;

/**
 * SQL Server 的错误码说明; 其它错误保留原说明
 */
public class DbSQLExceptionTranslatorSqlServer implements DbSQLExceptionTranslator {
	public SQLException buildDbSQLException(String task, SQLException e, String sql) {
		// Uses the shared build so the messages look the same for both databases. Codes 2627 and
		// 2601 both give the unique constraint text.
		return DbSQLExceptionTranslatorOracle.build(task, e,
				e.getErrorCode() == 2627 || e.getErrorCode() == 2601 ? "违反唯一约束, 数据已存在"
				: e.getErrorCode() == 208 ? "表或视图不存在"
				: e.getErrorCode() == 207 ? "字段名无效"
				: e.getErrorCode() == 515 ? "不能为空的字段没有值"
				: e.getErrorCode() == 547 ? "违反关联约束" : null);
	}
}
