package soja.database;

import java.sql.SQLException;

/**
 * 取不到数据库连接
 */
public class CannotGetConnectionException extends SQLException {
	private static final long serialVersionUID = -1405387390787519592L;

	private String name;

	public CannotGetConnectionException(String task, SQLException cause, String sql) {
		super("数据库连结未能建立(" + task + "): " + cause.getMessage() + (sql == null ? "" : ", 语句: " + sql),
				cause.getSQLState(), cause.getErrorCode(), cause);
		this.name = "数据库连结未能建立: " + cause.getMessage();
	}

	/**
	 * 给用户看的说明
	 */
	public String getName() {
		return name;
	}
}
