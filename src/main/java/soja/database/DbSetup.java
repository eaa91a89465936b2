package soja.database;

import java.sql.SQLException;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;

/**
 * 表的安装程序: build 建立或修补所需的表与字段 (DbTable 查询出错时调用)
 */
public abstract class DbSetup {
	private DbStatement dbStatement;

	/**
	 * 本数据库日期时间字段的类型
	 */
	protected String dateTime;

	public DbSetup(DbStatement dbStatement) throws Exception {
		this.dbStatement = dbStatement;
		DbProvider dbProvider = dbStatement.getDbProvider();
		dateTime = DbProvider.ORACLE.equals(dbProvider) ? "Date"
				: DbProvider.SQLSERVER.equals(dbProvider) ? "DateTime" : "Timestamp";
	}

	public abstract boolean build() throws Exception;

	/**
	 * 表中是否有该字段 (不分大小写)
	 */
	protected boolean existsColumnName(String tableName, String columnName) throws SQLException {
		Column[] columns = dbStatement.executeDbQuery("Select * From " + tableName + " Where 1 = 0").getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (StringUtils.equalsIgnoreCase(columns[i].getName(), columnName))
				return true;
		}
		return false;
	}

	protected void execute(String sql) throws SQLException, UnauthorizedException {
		dbStatement.execute(sql);
	}
}
