/*
 * Contract for a named cache of lazily built data: each name is registered with assign, optionally
 * naming other data it depends on, and is then read with get. Size limits and the eviction policy
 * are set separately.
 */
package soja.lang.cache;

import java.util.Map;

import soja.lang.handshake.HandShakeable;
import soja.lang.policy.Policy;

public interface DataCache extends HandShakeable {
	String getCacheId();

	String getCacheName();

	void assign(String dataName, DataEntry dataEntry);

	void assign(String dataName, DataEntry dataEntry, String depend);

	void assign(String dataName, DataEntry dataEntry, String[] depends);

	Object get(String dataName);

	void clear(String dataName);

	Map getStatus();

	void clearAll();

	void clearLike(String preDataName);

	void destroy();

	void setCacheName(String cacheName);

	void setMaxSize(int maxSize);

	void setPolicy(Policy policy);
}
