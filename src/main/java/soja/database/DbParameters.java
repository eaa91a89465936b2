package soja.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import soja.base.LoggerManager;
import soja.base.SojaLevel;
import soja.base.SojaLog;

/**
 * PreparedStatement 的参数 (序号从 1 开始), 由 bind 设置到语句上
 */
public class DbParameters implements Cloneable {
	// 流的种类, 其它参数按 java.sql.Types 记录类型 (值为 null 时用于 setNull)
	private static final int ASCII_STREAM = -10001;
	private static final int CHARACTER_STREAM = -10002;
	private static final int BINARY_STREAM = -10003;

	private TreeMap parameters = new TreeMap();
	private SojaLevel logLevel = SojaLevel.FINEST;
	private LoggerManager loggerManager = SojaLog.getLoggerManager();
	private String sql;

	private void set(int index, int type, Object value, int length) {
		parameters.put(Integer.valueOf(index), new Object[] { Integer.valueOf(type), value, Integer.valueOf(length) });
	}

	private void set(int index, int type, Object value) {
		set(index, type, value, 0);
	}

	public void setString(int index, String value) { set(index, Types.VARCHAR, value); }
	public void setInt(int index, int value) { set(index, Types.INTEGER, Integer.valueOf(value)); }
	public void setByte(int index, byte value) { set(index, Types.TINYINT, Byte.valueOf(value)); }
	public void setShort(int index, short value) { set(index, Types.SMALLINT, Short.valueOf(value)); }
	public void setBoolean(int index, boolean value) { set(index, Types.BOOLEAN, Boolean.valueOf(value)); }
	public void setDate(int index, Date value) { set(index, Types.DATE, value); }
	public void setTime(int index, Time value) { set(index, Types.TIME, value); }
	public void setTimestamp(int index, Timestamp value) { set(index, Types.TIMESTAMP, value); }
	public void setLong(int index, long value) { set(index, Types.BIGINT, Long.valueOf(value)); }
	public void setFloat(int index, float value) { set(index, Types.REAL, Float.valueOf(value)); }
	public void setDouble(int index, double value) { set(index, Types.DOUBLE, Double.valueOf(value)); }
	public void setBytes(int index, byte[] value) { set(index, Types.BINARY, value); }
	public void setArray(int index, Array value) { set(index, Types.ARRAY, value); }
	public void setBigDecimal(int index, BigDecimal value) { set(index, Types.NUMERIC, value); }
	public void setBlob(int index, Blob value) { set(index, Types.BLOB, value); }
	public void setClob(int index, Clob value) { set(index, Types.CLOB, value); }
	public void setObject(int index, Object value) { set(index, Types.NULL, value); }
	public void setAsciiStream(int index, InputStream value, int length) { set(index, ASCII_STREAM, value, length); }
	public void setCharacterStream(int index, Reader value, int length) { set(index, CHARACTER_STREAM, value, length); }
	public void setBinaryStream(int index, InputStream value, int length) { set(index, BINARY_STREAM, value, length); }

	/**
	 * 以 Java 类型名称 (boolean, byte, short, int, long, float, double) 给出类型, 值可为 null
	 */
	public void setObject(int index, String typeName, Object value) {
		int type = "boolean".equals(typeName) ? Types.BOOLEAN : "byte".equals(typeName) ? Types.TINYINT
				: "short".equals(typeName) ? Types.SMALLINT : "int".equals(typeName) ? Types.INTEGER
				: "long".equals(typeName) ? Types.BIGINT : "float".equals(typeName) ? Types.REAL
				: "double".equals(typeName) ? Types.DOUBLE : Types.NULL;
		set(index, type, value);
	}

	public void setLogLevel(SojaLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setLoggerManager(LoggerManager loggerManager) {
		this.loggerManager = loggerManager;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * 将参数设置到语句上
	 */
	public void bind(DbProvider dbProvider, PreparedStatement pstmt) throws SQLException {
		if (loggerManager != null && logLevel.compareTo(SojaLevel.FINEST) <= 0)
			loggerManager.log(SojaLevel.FINEST, "[DbParameters] 语句: " + sql + ", 参数: " + this);
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			int index = ((Integer) entry.getKey()).intValue();
			Object[] parameter = (Object[]) entry.getValue();
			int type = ((Integer) parameter[0]).intValue();
			Object value = parameter[1];
			int length = ((Integer) parameter[2]).intValue();
			if (type == ASCII_STREAM)
				pstmt.setAsciiStream(index, (InputStream) value, length);
			else if (type == CHARACTER_STREAM)
				pstmt.setCharacterStream(index, (Reader) value, length);
			else if (type == BINARY_STREAM)
				pstmt.setBinaryStream(index, (InputStream) value, length);
			else if (value == null)
				pstmt.setNull(index, type);
			else
				pstmt.setObject(index, value);
		}
	}

	public void clear() {
		parameters.clear();
	}

	public boolean isEmpty() {
		return parameters.isEmpty();
	}

	public Object clone() {
		try {
			DbParameters copy = (DbParameters) super.clone();
			copy.parameters = new TreeMap(parameters);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 序号=值, 也是查询缓存键的一部分
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = ((Object[]) entry.getValue())[1];
			sb.append(entry.getKey()).append('=').append(value instanceof byte[] ? new String((byte[]) value) : value);
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.append('}').toString();
	}
}
