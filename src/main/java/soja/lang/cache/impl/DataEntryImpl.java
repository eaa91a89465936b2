/*
 * Mutable holder for a cache entry's key, database type, builder, lifetime and build parameters,
 * filled in through setters before the cache uses it.
 */
package soja.lang.cache.impl;

import java.util.HashMap;
import java.util.Map;

import soja.lang.cache.DataBuilder;
import soja.lang.cache.DataEntry;

public class DataEntryImpl implements DataEntry {
	private String key = null;
	/**
	 * Null means neither SYS nor APP, so no connection is supplied to the builder.
	 */
	private String dbType = null;
	private DataBuilder dataBuilder = null;
	/**
	 * The default of 0 means the data is not cached until setLifeTime is given a positive value.
	 */
	private long lifeTime = 0;
	/**
	 * Created once with no setter. Callers add parameters to the returned map in place.
	 */
	private Map parameters = new HashMap();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public DataBuilder getDataBuilder() {
		return dataBuilder;
	}

	public void setDataBuilder(DataBuilder dataBuilder) {
		this.dataBuilder = dataBuilder;
	}

	public long getLifeTime() {
		return lifeTime;
	}

	public void setLifeTime(long lifeTime) {
		this.lifeTime = lifeTime;
	}

	/**
	 * 生成数据时传给 DataBuilder 的参数 (可直接向其中添加)
	 */
	public Map getParameters() {
		return parameters;
	}
}
