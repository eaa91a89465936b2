/*
 * Base class for managers that own one lazily created DataCacheImpl, named after the concrete
 * subclass. getDataCache builds the cache on its first call and then runs HandShake.handShake
 * between this manager and the cache. destroyed tears the cache down and drops it, so a later
 * getDataCache creates a fresh one.
 */
package soja.lang.cache;

import java.util.Map;

import javax.servlet.ServletContext;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaManager;
import soja.lang.cache.impl.DataCacheImpl;
import soja.lang.handshake.HandShake;
import soja.lang.handshake.HandShakeable;

public abstract class DataCacheManager implements HandShakeable, SojaManager {
	private DataCache dataCache = null;
	private final Class dataCacheClass = DataCacheImpl.class;

	public DataCache getDataCache() {
		if (dataCache == null) {
			try {
				dataCache = (DataCache) dataCacheClass.newInstance();
				dataCache.setCacheName(getCacheName());
			} catch (Exception e) {
				SojaLog.log(SojaLevel.WARNING, e);
			}
			// This runs only when a new cache was just created, so the handshake happens once per
			// cache instance.
			HandShake.handShake(this, dataCache);
		}
		return dataCache;
	}

	public void initialized(ServletContext servletContext) {
	}

	public abstract void load();

	public String getCacheName() {
		// Each subclass gets its own cache name: its fully qualified class name.
		return getClass().getName();
	}

	public Map getStatus() {
		// Returns null before the first getDataCache and after destroyed.
		return dataCache != null ? dataCache.getStatus() : null;
	}

	public void destroyed(ServletContext servletContext) {
		if (dataCache != null) {
			SojaLog.log(SojaLevel.FINER, "撤消 DataCache: " + dataCache.getClass().getName() + "(" + dataCache.getCacheId() + ")");
			dataCache.destroy();
			dataCache = null;
		}
	}
}
