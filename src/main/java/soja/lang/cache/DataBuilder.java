package soja.lang.cache;

import java.util.Map;

import soja.database.DbConnection;

/**
 * 数据生成器: DataCache 需要数据时调用它生成
 */
public interface DataBuilder {
	/**
	 * 生成数据
	 * 
	 * @param key DataEntry 的 key
	 * @param parameters DataEntry 的参数
	 */
	Object buildData(String key, Map parameters);

	/**
	 * 数据被清除时调用
	 */
	void clearData();

	/**
	 * 生成数据前设置所用的数据库连接 (DataEntry 的 dbType 为 SYS 或 APP 时)
	 */
	void setDbConnection(DbConnection dbConnection);
}
