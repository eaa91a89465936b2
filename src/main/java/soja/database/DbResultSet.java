package soja.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.search.SearchFilter;

/**
 * 查询结果: 读出的字段 (Column) 与数据记录 (Row), 在 JDBC ResultSet 关闭后仍可使用
 */
public class DbResultSet implements Serializable {
	private static final long serialVersionUID = 4437812216436431407L;

	protected Column[] columns = new Column[0];
	private List rows = new ArrayList();
	private int cursor = -1;
	private String sql;
	private DbProvider dbProvider;
	private SojaLevel logLevel;

	public DbResultSet(SojaLevel logLevel, String sql) {
		this.logLevel = logLevel;
		this.sql = sql;
	}

	/**
	 * 读出 rs 的全部数据
	 */
	public DbResultSet(SojaLevel logLevel, ResultSet rs) throws SQLException {
		this(logLevel, null, null, rs, null, 1, Integer.MAX_VALUE);
	}

	/**
	 * 读出 rs 中第 startRow 到第 endRow 笔 (从 1 开始, 只数过滤器接受的记录) 数据
	 * 
	 * @param shifts 字段名 - (值 - 显示值) 的转换表
	 */
	public DbResultSet(SojaLevel logLevel, DbProvider dbProvider, Map shifts, ResultSet rs,
			SearchFilter searchFilter, int startRow, int endRow) throws SQLException {
		this.logLevel = logLevel;
		this.dbProvider = dbProvider;
		if (rs == null)
			return;
		ResultSetMetaData rsmd = rs.getMetaData();
		columns = new Column[rsmd.getColumnCount()];
		String[] names = new String[columns.length];
		Map[] columnShifts = new Map[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = rsmd.getColumnLabel(i + 1);
			columns[i] = new DbColumn(names[i]).assignResultSetMetaData(rsmd, i + 1);
			columns[i].setName(names[i]);
			if (shifts != null)
				columnShifts[i] = (Map) getIgnoreCase(shifts, names[i]);
		}
		int rowNo = 0;
		while (rowNo < endRow && rs.next()) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = rs.getObject(i + 1);
				if (columnShifts[i] != null && values[i] != null && columnShifts[i].containsKey(values[i].toString()))
					values[i] = columnShifts[i].get(values[i].toString());
			}
			Row row = new Row(names, values);
			try {
				if (searchFilter != null && !searchFilter.accept(row))
					continue;
			} catch (Exception e) {
				SojaLog.log(SojaLevel.WARNING, "[DbResultSet] 过滤器(" + searchFilter + ")出错", e);
				continue;
			}
			if (++rowNo >= startRow)
				rows.add(row);
		}
		SojaLog.log(logLevel, SojaLevel.FINEST, "[DbResultSet] 读出第 " + startRow + " 笔起的 " + rows.size() + " 笔数据");
	}

	private static Object getIgnoreCase(Map map, String key) {
		for (Object name : map.keySet())
			if (StringUtils.equalsIgnoreCase((String) name, key))
				return map.get(name);
		return null;
	}

	/**
	 * 取 rs 中序号大于 startRow、不大于 endRow (不大于 0 时不限) 的数据
	 */
	protected void init(DbResultSet rs, int startRow, int endRow) {
		columns = rs.columns;
		dbProvider = rs.dbProvider;
		rows = new ArrayList();
		for (int i = Math.max(startRow, 0); i < rs.rows.size() && (endRow <= 0 || i < endRow); i++)
			rows.add(rs.rows.get(i));
		cursor = -1;
	}

	/**
	 * 只有字段 (以逗号分隔的字段名), 没有数据
	 */
	protected void init(String columnNameList) {
		String[] names = StringUtils.split(columnNameList, ",");
		columns = new Column[names.length];
		for (int i = 0; i < names.length; i++)
			columns[i] = new DbColumn(StringUtils.trim(names[i]));
		rows = new ArrayList();
		cursor = -1;
	}

	public Column[] getColumns() {
		return columns;
	}

	public boolean next() {
		if (cursor < rows.size())
			cursor++;
		return cursor < rows.size();
	}

	public void beforeFirst() {
		cursor = -1;
	}

	/**
	 * 当前记录, 不在记录上时为 null
	 */
	public Row getRow() {
		return cursor >= 0 && cursor < rows.size() ? (Row) rows.get(cursor) : null;
	}

	public List getRows() {
		return rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getSql() {
		return sql;
	}

	public DbResultSet setSql(String sql) {
		this.sql = sql;
		return this;
	}

	public DbProvider getDbProvider() {
		return dbProvider;
	}

	public void setDbProvider(DbProvider dbProvider) {
		this.dbProvider = dbProvider;
	}

	static class DbColumn extends Column {
		DbColumn(String name) {
			super(name);
		}
	}
}
