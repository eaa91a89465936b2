/*
 * Serializable counters for one cached item: reads, clears, size and expiry time, shown together
 * by toString.
 */
package soja.lang.cache;

import java.io.Serializable;
import java.util.Date;

/**
 * DataCache 中一个数据的统计: 读取次数, 清除次数, 数据大小与失效时间
 */
public class DataCacheStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dataName;
	/**
	 * Plain int counters, changed only by addReadCount and addClearCount.
	 */
	private int readCount = 0;
	private int clearCount = 0;
	private int dataSize = 0;
	/**
	 * Null until setLifeTime is called; toString then prints "null".
	 */
	private Date lifeTime = null;

	public DataCacheStatus(String dataName) {
		this.dataName = dataName;
	}

	public void addReadCount() {
		readCount++;
	}

	public void addClearCount() {
		clearCount++;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public void setLifeTime(Date lifeTime) {
		this.lifeTime = lifeTime;
	}

	public String toString() {
		// Example: "users: 读取 3 次, 清除 1 次, 大小 0, 有效期至 null".
		return dataName + ": 读取 " + readCount + " 次, 清除 " + clearCount + " 次, 大小 " + dataSize + ", 有效期至 " + lifeTime;
	}
}
