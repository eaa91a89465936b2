package soja.database;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.TreeMap;

/**
 * 一笔数据记录: 按序号 (从 1 开始) 或字段名 (不分大小写) 取值; 作为 Map 时, 键为字段名
 */
public class Row extends TreeMap {
	private static final long serialVersionUID = -6716106656547744150L;

	private String[] names;
	private Object[] values;

	public Row(String[] names, Object[] values) {
		super(String.CASE_INSENSITIVE_ORDER);
		this.names = names;
		this.values = values;
		// 同名字段以第一个为准
		for (int i = names.length - 1; i >= 0; i--)
			put(names[i], values[i]);
	}

	public Object getObject(int index) throws NoSuchColumnException {
		if (index < 1 || index > values.length)
			throw new NoSuchColumnException(String.valueOf(index));
		return values[index - 1];
	}

	public Object getObject(String name) throws NoSuchColumnException {
		if (name == null || !containsKey(name))
			throw new NoSuchColumnException(name);
		return get(name);
	}

	public String getString(int index) throws NoSuchColumnException {
		return toString(getObject(index));
	}

	public String getString(String name) throws NoSuchColumnException {
		return toString(getObject(name));
	}

	public int getInt(int index) throws NoSuchColumnException, UnsupportedConversionException {
		return toNumber(index).intValue();
	}

	public float getFloat(int index) throws NoSuchColumnException, UnsupportedConversionException {
		return toNumber(index).floatValue();
	}

	/**
	 * 字段的数值, null 为 0
	 */
	private Number toNumber(int index) throws NoSuchColumnException, UnsupportedConversionException {
		Object value = getObject(index);
		if (value == null)
			return Integer.valueOf(0);
		if (value instanceof Number)
			return (Number) value;
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new UnsupportedConversionException("字段 " + names[index - 1] + " 的值(" + value + ")不是数字");
		}
	}

	public Date getDate(String name) throws NoSuchColumnException, UnsupportedConversionException {
		java.util.Date value = toDate(name);
		return value == null || value instanceof Date ? (Date) value : new Date(value.getTime());
	}

	public Timestamp getTimestamp(String name) throws NoSuchColumnException, UnsupportedConversionException {
		java.util.Date value = toDate(name);
		return value == null || value instanceof Timestamp ? (Timestamp) value : new Timestamp(value.getTime());
	}

	private java.util.Date toDate(String name) throws NoSuchColumnException, UnsupportedConversionException {
		Object value = getObject(name);
		if (value == null || value instanceof java.util.Date)
			return (java.util.Date) value;
		throw new UnsupportedConversionException("字段 " + name + " 的值(" + value + ")不是日期");
	}

	private static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
