/*
 * Filters a collection with a SearchFilter into a new list.
 */
package soja.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import soja.base.SojaLevel;
import soja.base.SojaLog;

/**
 * 在集合中查询
 */
public class SearchUtils {
	/**
	 * 返回集合中符合过滤条件的对象 (List, 保持原有顺序); 集合为 null 或过滤出错时返回 null
	 */
	public static Collection search(Collection collection, SearchFilter filter) {
		if (collection == null)
			return null;
		// An ArrayList keeps the source iteration order.
		Collection result = new ArrayList();
		try {
			for (Iterator it = collection.iterator(); it.hasNext();) {
				Object object = it.next();
				// A null filter accepts every element.
				if (filter == null || filter.accept(object))
					result.add(object);
			}
		} catch (Exception e) {
			// Any exception from the filter drops the partial result. Callers must treat null as a
			// failure, which differs from an empty list.
			SojaLog.log(SojaLevel.WARNING, e);
			return null;
		}
		return result;
	}
}
