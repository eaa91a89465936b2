package soja.lang.cache;

import java.util.Map;

/**
 * DataCache 中一个数据的定义: 生成器, 它的 key 与参数, 数据库类型 (SYS, APP 或空) 和生命期 (毫秒)
 */
public interface DataEntry {
	String getKey();

	void setKey(String key);

	String getDbType();

	void setDbType(String dbType);

	DataBuilder getDataBuilder();

	void setDataBuilder(DataBuilder dataBuilder);

	/**
	 * 生命期(毫秒), 大于零时数据才被缓存
	 */
	long getLifeTime();

	void setLifeTime(long lifeTime);

	Map getParameters();
}
