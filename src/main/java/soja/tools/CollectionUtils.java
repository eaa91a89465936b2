/*
 * Indexes Row objects by the string value of one column. When two rows share that value, the later
 * row replaces the earlier one in the map.
 */
package soja.tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import soja.database.NoSuchColumnException;
import soja.database.Row;

/**
 * 集合工具
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * 以每行 column 列的值为键, 行为值
	 */
	public static Map buildMapByKey(Collection rows, String column) throws NoSuchColumnException {
		Map result = new HashMap();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Row row = (Row) it.next();
			result.put(row.getString(column), row);
		}
		return result;
	}
}
