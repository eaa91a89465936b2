package soja.search;

import java.util.Map;

/**
 * 查询过滤器
 */
public interface SearchFilter {
	/**
	 * 以参数设置过滤条件
	 */
	public void set(Map filters);

	/**
	 * 对象是否符合条件
	 */
	public boolean accept(Object object) throws Exception;
}
