/*
 * Builds a new SQLException that adds the task name and a Chinese description for known Oracle
 * error codes.
 */
package soja.database.impl;

import java.sql.SQLException;

import soja.database.DbSQLExceptionTranslator;

/**
 * Oracle 的错误码 (ORA-xxxxx) 说明; 其它错误保留原说明
 */
public class DbSQLExceptionTranslatorOracle implements DbSQLExceptionTranslator {
	public SQLException buildDbSQLException(String task, SQLException e, String sql) {
		// The error code selects the description. For example, with task "save" and code 942 the
		// message becomes "[save] 表或视图不存在: " followed by the original message. Codes not listed
		// pass null, so the original message gets only the task prefix.
		return build(task, e, e.getErrorCode() == 1 ? "违反唯一约束, 数据已存在"
				: e.getErrorCode() == 942 ? "表或视图不存在"
				: e.getErrorCode() == 904 ? "字段名无效"
				: e.getErrorCode() == 1400 ? "不能为空的字段没有值"
				: e.getErrorCode() == 2291 ? "关联的数据不存在"
				: e.getErrorCode() == 2292 ? "存在关联的数据, 不能删除" : null);
	}

	/**
	 * 以说明 text (null 时不加) 和原错误组成新的 SQLException
	 */
	static SQLException build(String task, SQLException e, String text) {
		// SQLState, error code and the original exception as cause are kept, so callers can still
		// test them after translation.
		return new SQLException("[" + task + "] " + (text == null ? "" : text + ": ") + e.getMessage(),
				e.getSQLState(), e.getErrorCode(), e);
	}
}
