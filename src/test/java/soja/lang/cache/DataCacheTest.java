/*
 * Checks DataCacheManager's cache with entries built by Counter: values are built on first get,
 * kept for their lifetime in milliseconds, and rebuilt after expiry or a clear. A count suffix in
 * each value shows how many builds have run.
 */
package soja.lang.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.SojaProperties;

import soja.database.DbConnection;
import soja.lang.cache.impl.DataEntryImpl;
import soja.lang.policy.PolicyLRU;

/**
 * DataCacheManager's DataCacheImpl: values built on demand, kept for their lifetime, cleared by
 * name, prefix or dependency, and evicted past the size cap.
 */
public class DataCacheTest {

	@BeforeClass
	public static void readFiles() {
		SojaProperties.setProperties("propertiesFromFile=true");
	}

	/**
	 * The smallest concrete manager: it loads nothing and defines an empty map.
	 */
	static class Manager extends DataCacheManager {
		public void load() {
		}

		public Map defineHand() {
			return new HashMap();
		}
	}

	/** Builds "<key>#<n>" on its n-th call. */
	static class Counter implements DataBuilder {
		int builds;

		public Object buildData(String key, Map parameters) {
			// The parameter p is always "" here, so results read like "USER_1#1".
			return key + "#" + (++builds) + parameters.get("p");
		}

		public void clearData() {
		}

		public void setDbConnection(DbConnection dbConnection) {
		}
	}

	/**
	 * Registers an entry named name with its own Counter. depend names another entry whose
	 * clearing also clears this one.
	 */
	static Counter assign(DataCache cache, String name, long lifeTime, String depend) {
		Counter counter = new Counter();
		DataEntry entry = new DataEntryImpl();
		entry.setKey(name);
		entry.setDbType("");
		entry.setDataBuilder(counter);
		entry.setLifeTime(lifeTime);
		entry.getParameters().put("p", "");
		cache.assign(name, entry, depend);
		return counter;
	}

	@Test
	public void buildsOnDemandExpiresAndClears() throws Exception {
		Manager manager = new Manager();
		DataCache cache = manager.getDataCache();
		// The manager returns one cache instance on every call.
		assertSame(cache, manager.getDataCache());
		assign(cache, "USER_1", 60000, null);
		assign(cache, "OFFICE_1", 60000, "USER_1");
		assign(cache, "NOW", 1000, null);
		// Lifetime 0 keeps nothing, so every get rebuilds, giving NEVER#1 and then NEVER#2.
		assign(cache, "NEVER", 0, null);
		assertEquals("USER_1#1", cache.get("USER_1"));
		assertEquals("USER_1#1", cache.get("USER_1"));
		assertEquals("NOW#1", cache.get("NOW"));
		assertEquals("NEVER#1", cache.get("NEVER"));
		assertEquals("NEVER#2", cache.get("NEVER"));
		// Waits past NOW's 1000 ms lifetime so it is rebuilt once.
		Thread.sleep(1100);
		assertEquals("NOW#2", cache.get("NOW"));
		assertEquals("NOW#2", cache.get("NOW"));
		assertEquals("OFFICE_1#1", cache.get("OFFICE_1"));

		// The lowercase prefix "user" still clears USER_1, and NOW is unaffected.
		cache.clearLike("user");
		assertEquals("USER_1#2", cache.get("USER_1"));
		// the office depends on the user, so it was cleared too
		assertEquals("OFFICE_1#2", cache.get("OFFICE_1"));
		assertEquals("NOW#2", cache.get("NOW"));

		cache.clearAll();
		assertEquals("USER_1#3", cache.get("USER_1"));
		assertEquals("OFFICE_1#3", cache.get("OFFICE_1"));
		cache.clear("USER_1");
		assertEquals("USER_1#4", cache.get("USER_1"));
		// the dependency outlives clearAll
		assertEquals("OFFICE_1#4", cache.get("OFFICE_1"));
		manager.destroyed(null);
		assertEquals(null, manager.getStatus());
	}

	@Test
	public void evictsTheLeastRecentlyUsedPastTheCap() {
		DataCache cache = new Manager().getDataCache();
		// With a cap of 2, getting c evicts b, the least recently used. b then returns b#2, and
		// getting it evicts c, so c later returns c#2 while a stays a#1.
		cache.setMaxSize(2);
		for (String name : Arrays.asList("a", "b", "c"))
			assign(cache, name, 60000, null);
		cache.get("a");
		cache.get("b");
		cache.get("a");
		cache.get("c");
		assertEquals("a#1", cache.get("a"));
		assertEquals("b#2", cache.get("b"));
		assertEquals("a#1", cache.get("a"));
		assertEquals("c#2", cache.get("c"));

		PolicyLRU policy = new PolicyLRU();
		policy.addKey("old", new Date(System.currentTimeMillis() - 1000));
		policy.addKey("young");
		policy.addKey("kept", new Date(System.currentTimeMillis() + 60000));
		// The key whose date has passed is trashed first. The next call trashes the undated key,
		// while the key dated in the future stays.
		assertEquals(Arrays.asList("old"), policy.getTrashKeys());
		assertEquals(Arrays.asList("young"), policy.getTrashKeys());
	}
}
