package soja.database;

import java.io.Serializable;
import java.util.regex.Pattern;

import soja.base.StringUtils;

/**
 * 数据库的种类: 各自的 SQL 写法 (refreshSql) 与当前时间 (getDefaultDate)
 */
public class DbProvider implements Serializable {
	private static final long serialVersionUID = 2921463715418337036L;

	public static final DbProvider ORACLE = new DbProvider("Oracle", "SysDate");
	public static final DbProvider SQLSERVER = new DbProvider("SqlServer", "GetDate()");
	public static final DbProvider POSTGRE = new DbProvider("PostgreSQL", "Now()");
	public static final DbProvider UNKNOWN = new DbProvider("Unknown", "Current_Timestamp");

	// SQL Server 的 Len(...) 在 PostgreSQL 中为 Length(...)
	private static final Pattern LEN = Pattern.compile("(?i)(?<![\\w.])Len(\\s*\\()");

	private String name;
	private String defaultDate;

	private DbProvider(String name, String defaultDate) {
		this.name = name;
		this.defaultDate = defaultDate;
	}

	/**
	 * 由 JDBC 的数据库产品名称 (DatabaseMetaData.getDatabaseProductName) 得到
	 */
	public static DbProvider parse(String productName) {
		if (StringUtils.containsIgnoreCase(productName, "Oracle"))
			return ORACLE;
		if (StringUtils.containsIgnoreCase(productName, "SQL Server"))
			return SQLSERVER;
		if (StringUtils.containsIgnoreCase(productName, "PostgreSQL"))
			return POSTGRE;
		return UNKNOWN;
	}

	public String getName() {
		return name;
	}

	/**
	 * 当前时间的 SQL 写法
	 */
	public String getDefaultDate() {
		return defaultDate;
	}

	/**
	 * 将语句改写为本数据库的写法
	 */
	public String refreshSql(String sql) {
		if (this == POSTGRE && sql != null)
			return LEN.matcher(sql).replaceAll("Length$1");
		return sql;
	}

	public boolean equals(Object o) {
		return (o instanceof DbProvider) && StringUtils.equals(((DbProvider) o).name, name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
