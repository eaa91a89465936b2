/*
 * Caches values made by DataBuilders, one per registered name. get returns the stored value while
 * its expiry lies ahead. Otherwise it builds the value under a per-name lock, giving the builder
 * the system or application database connection that the entry's db type picks, then stores the
 * value with its build and expiry times. Clearing a name removes its value, calls its builder's
 * clearData and follows lm_Depends to clear the names that depend on it. When maxSize is positive,
 * each get reports the name to the policy, and an overfull cache drops the keys the policy
 * returns.
 */
package soja.lang.cache.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.DateUtils;
import soja.base.RandomStrg;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.database.DbConnection;
import soja.lang.cache.DataBuilder;
import soja.lang.cache.DataCache;
import soja.lang.cache.DataCacheStatus;
import soja.lang.cache.DataEntry;
import soja.lang.handshake.HandData;
import soja.lang.policy.Policy;
import soja.lang.policy.PolicyLRU;

public class DataCacheImpl implements DataCache {
	/**
	 * Consulted only when maxSize is positive.
	 */
	private Policy policy = new PolicyLRU();
	/**
	 * Name to DataEntry. Only assign adds here and nothing removes, so clearAll and destroy keep
	 * the definitions.
	 */
	private HashMap lm_DataEntries = new HashMap();
	/**
	 * Holds values only for entries whose lifetime is positive.
	 */
	private HashMap lm_DataCache = new HashMap();
	// 键为 *.build / *.expire
	private HashMap lm_DataLifeTime = new HashMap();
	/**
	 * Created by assign, removed by eviction and clearAll, and handed out as the map itself by
	 * getStatus.
	 */
	private HashMap lm_DataStatus = new HashMap();
	/**
	 * Reverse dependency links: a name maps to the names that declared it as a dependency.
	 */
	private HashMap lm_Depends = new HashMap();
	/**
	 * Name to SignObject, used as both the per-name lock and its build state.
	 */
	private HashMap lm_Flags = new HashMap();
	private DbConnection appDbConnection = null;
	private DbConnection sysDbConnection = null;
	private String cacheName = null;
	/**
	 * Zero or less turns off policy tracking and eviction.
	 */
	private int maxSize = 0;
	/**
	 * Stays null until getCacheId is called, so log lines written before that show null.
	 */
	private String id = null;

	public String getCacheId() {
		if (StringUtils.isEmpty(id))
			id = RandomStrg.getGUID();
		return id;
	}

	public String getCacheName() {
		return cacheName;
	}

	/**
	 * 定义单个数据
	 * 
	 * @param dataName
	 *            数据名称，唯一
	 * @param dataEntry
	 *            数据生成器
	 */
	public void assign(String dataName, DataEntry dataEntry) {
		// An empty array means no dependencies.
		assign(dataName, dataEntry, new String[0]);
	}

	/**
	 * 定义单个数据
	 * 
	 * @param dataName
	 *            数据名称，唯一
	 * @param dataEntry
	 *            数据生成器
	 * @param depend
	 *            依赖的已定义的 DataName
	 */
	public void assign(String dataName, DataEntry dataEntry, String depend) {
		assign(dataName, dataEntry, new String[] { depend });
	}

	/**
	 * 定义单个数据
	 * 
	 * @param dataName
	 *            数据名称，唯一
	 * @param dataEntry
	 *            数据生成器
	 * @param depends
	 *            所依赖的其它已定义的 DataName
	 */
	public void assign(String dataName, DataEntry dataEntry, String[] depends) {
		// A null entry is ignored. Assigning an existing name replaces its entry and resets its
		// status, but appends its dependency links again.
		if (dataEntry != null) {
			lm_DataEntries.put(dataName, dataEntry);

			// 刷新依赖关系
			if (depends != null) {
				List ll_Depends;
				for (int i = 0; i < depends.length; i++) {
					// For example, assign("b", e, "a") stores a -> [b], so clearing a also clears
					// b.
					ll_Depends = (List) lm_Depends.get(depends[i]);
					if (ll_Depends == null) {
						ll_Depends = new ArrayList();
						lm_Depends.put(depends[i], ll_Depends);
					}
					ll_Depends.add(dataName);
				}
			}

			DataCacheStatus dcs = new DataCacheStatus(dataName);
			if (dcs != null)
				lm_DataStatus.put(dataName, dcs);
		}
	}

	/**
	 * 获得数据
	 * 
	 * @param dataName
	 *            数据名称，唯一
	 */
	public Object get(String dataName) {
		Object data = null;

		// 获得同步标志对象
		DataCacheStatus dcs = null;

		// The flag is created on the first get of a name; every get registers the name with the
		// policy as its latest use.
		SignObject signObject;
		synchronized (lm_Flags) {
			signObject = (SignObject) lm_Flags.get(dataName);
			if (signObject == null) {
				signObject = new SignObject();
				lm_Flags.put(dataName, signObject);
			}
		}
		// 登记到 Policy
		if (maxSize > 0)
			policy.addKey(dataName);

		// 某个线程正在生成该数据
		if (signObject.getValue() == SignObject.CREATING) {
			// Entering the monitor blocks until the building thread leaves its synchronized block;
			// the fresh value is read after that.
			synchronized (signObject) {
				// 等待生成线程结束
			}
			// 检查生存期
			Date date = (Date) lm_DataLifeTime.get(dataName + ".build");
			Date ldt_Expire = (Date) lm_DataLifeTime.get(dataName + ".expire");
			boolean lb_Valid = false;
			// A missing expiry counts as valid, but then no value was stored either, so data stays
			// null and a rebuild follows.
			if (ldt_Expire == null || DateUtils.getTodayForUtilDate().before(ldt_Expire))
				lb_Valid = true;
			if (lb_Valid)
				data = lm_DataCache.get(dataName);

			// 某个线程已经生成该数据
		} else if (signObject.getValue() == SignObject.CREATED) {
			Date date = (Date) lm_DataLifeTime.get(dataName + ".build");
			Date ldt_Expire = (Date) lm_DataLifeTime.get(dataName + ".expire");
			boolean lb_Valid = false;
			if (ldt_Expire == null || DateUtils.getTodayForUtilDate().before(ldt_Expire))
				lb_Valid = true;
			if (lb_Valid)
				data = lm_DataCache.get(dataName);
			// The read count rises on every get that finds the flag CREATED, even when the value
			// has expired and is rebuilt.
			dcs = (DataCacheStatus) lm_DataStatus.get(dataName);
			if (dcs != null)
				dcs.addReadCount();
		}

		// Data is also null when the builder returned null or the lifetime is not positive, so
		// those names are rebuilt on every get.
		if (data == null) {
			// 生成 Data
			synchronized (signObject) {
				try {
					try {
						// 将其标志设为 CREATING
						signObject.setValue(SignObject.CREATING);

						// 获得 DataBuilder
						DataEntry dataEntry = (DataEntry) lm_DataEntries.get(dataName);
						// For an unknown name the finally block still marks the flag CREATED.
						if (dataEntry == null)
							return null;
						DataBuilder dataBuilder = dataEntry.getDataBuilder();

						// 获得连接设置
						if (StringUtils.equalsIgnoreCase(dataEntry.getDbType(), "SYS") && sysDbConnection == null)
							throw new Exception("[DataCache] (" + cacheName + ")系统数据库连接未进行设置");
						if (StringUtils.equalsIgnoreCase(dataEntry.getDbType(), "APP") && appDbConnection == null)
							throw new Exception("[DataCache] (" + cacheName + ")应用数据库连接未进行设置");
						if (StringUtils.equalsIgnoreCase(dataEntry.getDbType(), "SYS"))
							dataBuilder.setDbConnection(sysDbConnection);
						else if (StringUtils.equalsIgnoreCase(dataEntry.getDbType(), "APP"))
							dataBuilder.setDbConnection(appDbConnection);

						// 生成新的 Data
						SojaLog.log(SojaLevel.FINE, "[DataCache] (" + cacheName + ":" + id + ") 产生 " + dataName + " 数据(根据 " + dataBuilder.getClass().getName() + ")");
						data = dataBuilder.buildData(dataEntry.getKey(), dataEntry.getParameters());

						// 生命期大于零时才写入缓存
						if (dataEntry.getLifeTime() > 0)
							lm_DataCache.put(dataName, data);

						// 如有统计对象，刷新
						dcs = (DataCacheStatus) lm_DataStatus.get(dataName);
						if (dcs != null)
							dcs.setDataSize(StringUtils.size(data));

						// Data 生成时间
						Date ldt_Build = DateUtils.getTodayForUtilDate();
						// The build time is recorded even when nothing is cached.
						lm_DataLifeTime.put(dataName + ".build", ldt_Build);

						// 生命期大于零才写入失效日期
						if (dataEntry.getLifeTime() > 0) {
							// Data 失效期
							Date ldt_Expire = DateUtils.getDateBySeconds(ldt_Build, (dataEntry.getLifeTime() / 1000));
							if (dcs != null)
								dcs.setLifeTime(ldt_Expire);
							lm_DataLifeTime.put(dataName + ".expire", ldt_Expire);

							SojaLog.log(SojaLevel.FINEST, "[DataCache] 数据缓存 " + dataName + ":" + id + " 数据(有效期至 " + ldt_Expire + ") 写入 DataCache 池(" + cacheName + "), 已有数量: " + lm_DataCache.size());
						}
					} catch (Exception e) {
						SojaLog.log(SojaLevel.WARNING, e);
						// Only the message survives into the RuntimeException. The finally block
						// still marks the flag CREATED, so waiting threads go on and build again
						// themselves.
						throw new RuntimeException(e.getMessage());
					}

					try {
						// 调整缓存
						if (maxSize > 0 && lm_DataCache.size() > maxSize) {
							List ll_TrashKeys = policy.getTrashKeys();
							for (int i = 0; i < ll_TrashKeys.size(); i++) {
								lm_DataCache.remove(ll_TrashKeys.get(i));
								lm_DataStatus.remove(ll_TrashKeys.get(i));
							}
							SojaLog.log(SojaLevel.FINEST, "[DataCache] 数据缓存(" + cacheName + ":" + id + ") " + policy.getName() + " - 丢弃超过最大容量(" + maxSize + ")的数据");
						}
					} catch (Exception e) {
					}
				} finally {
					// 将 Data 命中标志设定为已生成
					signObject.setValue(SignObject.CREATED);
					signObject.notifyAll();
				}

			}
		}
		return data;
	}

	/**
	 * 清除某个特定的数据
	 */
	public void clear(String dataName) {
		// Starts a fresh visited list for the cascade.
		clear(dataName, null);
	}

	/**
	 * 清除所有数据
	 */
	public void clearAll() {
		SojaLog.log(SojaLevel.FINE, "[DataCache] 清除 DataCache 池(" + cacheName + ":" + id + ")所有数据");

		// 刷新所有缓存的标记
		String ls_DataName;
		// Each name is cleared first so its builder's clearData runs and dependents cascade. Only
		// then are the maps wiped. The entries and their dependency links stay, but their status
		// is gone.
		for (Iterator lit_DataName = lm_DataEntries.keySet().iterator(); lit_DataName.hasNext();) {
			// Entries are never removed, so every name ever assigned is cleared here, including
			// ones that were never built.
			ls_DataName = (String) lit_DataName.next();
			clear(ls_DataName);
		}

		// 清空所有的缓存
		lm_DataCache.clear();

		// 清空时间戳
		lm_DataLifeTime.clear();

		// 清空统计参数
		lm_DataStatus.clear();

		lm_Flags.clear();
	}

	/**
	 * 清除名称以特定字串开始的所有数据
	 */
	public void clearLike(String preDataName) {
		if (preDataName == null) {
			// A null prefix clears everything; otherwise names match by case-insensitive prefix.
			clearAll();
		} else {
			SojaLog.log(SojaLevel.FINE, "[DataCache] 清除 DataCache 池(" + cacheName + ":" + id + ")中名称以 " + preDataName + " 开头的所有数据");

			// 清空所有的缓存
			String ls_DataName;
			for (Iterator lit_DataName = lm_DataEntries.keySet().iterator(); lit_DataName.hasNext();) {
				ls_DataName = (String) lit_DataName.next();
				if (StringUtils.startsWithIgnoreCase(ls_DataName, preDataName))
					clear(ls_DataName);
			}
		}
	}

	// 递归清除
	private void clear(String dataName, List cleared) {
		// 刷新该缓存的标记
		DataCacheStatus dcs = (DataCacheStatus) lm_DataStatus.get(dataName);
		// 清空缓存
		lm_DataCache.remove(dataName);
		// Names without a status record (any name after clearAll or an eviction) are not counted,
		// logged or handed to their builder's clearData.
		if (dcs != null) {
			dcs.addClearCount();

			SojaLog.log(SojaLevel.FINE, "[DataCache] 清除 DataCache 池(" + cacheName + ":" + id + ")中 " + dataName + " 数据");

			DataEntry dataEntry = (DataEntry) lm_DataEntries.get(dataName);
			if (dataEntry != null)
				dataEntry.getDataBuilder().clearData();
		}

		// 递归刷新其数据依赖
		if (cleared == null)
			cleared = new ArrayList();
		// The visited list stops cycles: with a -> [b] and b -> [a], clearing a clears b and then
		// stops.
		cleared.add(dataName);

		List ll_Depends = (List) lm_Depends.get(dataName);
		if (ll_Depends != null) {
			Iterator lit_Depends = ll_Depends.iterator();
			String ls_NextName;
			while (lit_Depends.hasNext()) {
				ls_NextName = (String) lit_Depends.next();
				if (!cleared.contains(ls_NextName))
					clear(ls_NextName, cleared);
			}
		}
	}

	/**
	 * 设置应用数据库连接
	 * 
	 * @param dbConnection
	 *            DbConnection
	 */
	public void setAppDbConnection(DbConnection dbConnection) {
		this.appDbConnection = dbConnection;
	}

	/**
	 * 设置系统数据库连接
	 * 
	 * @param dbConnection
	 *            DbConnection
	 */
	public void setSysDbConnection(DbConnection dbConnection) {
		this.sysDbConnection = dbConnection;
	}

	/**
	 * 获得状态描述
	 */
	public Map getStatus() {
		return lm_DataStatus;
	}

	/**
	 * 与其它对象的连结
	 * 
	 * @return 连结属性
	 */
	public Map defineHand() {
		Map map = new HashMap();
		// DBS is a second key for the application connection slot; each HandData also carries the
		// name of the field it refers to.
		map.put("APPDBS", new HandData(appDbConnection, "appDbConnection"));
		map.put("SYSDBS", new HandData(sysDbConnection, "sysDbConnection"));
		map.put("DBS", new HandData(appDbConnection, "appDbConnection"));
		return map;
	}

	/**
	 * 设置数据缓存名称
	 */
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	/**
	 * 设置最大容量
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * 设置缓存策略 Policy
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	/**
	 * 撤消dataCache
	 */
	public void destroy() {
		// The entries, dependency links, policy and maxSize remain, so the instance can be reused
		// once its connections and name are set again.
		clearAll();
		appDbConnection = null;
		sysDbConnection = null;
		cacheName = null;
	}

	// 缓存标志
	class SignObject {
		public static final int NOTCREATED = 0;
		public static final int CREATING = 1;
		public static final int CREATED = 2;

		private int value = NOTCREATED;

		public void setValue(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}
	}
}
