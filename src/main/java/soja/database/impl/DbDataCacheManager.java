package soja.database.impl;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.database.DbResource;
import soja.lang.cache.DataCacheManager;
import soja.lang.handshake.HandData;

/**
 * The data cache of a DbConnection's statements (SQL results and the DataEntries the code assigns);
 * its cache gets the application and system connections (APPDBS/DBS, SYSDBS) through the handshake.
 */
public class DbDataCacheManager extends DataCacheManager {
	public void load() {
	}

	public Map defineHand() {
		Map map = new HashMap();
		try {
			map.put("APPDBS", new HandData(DbResource.createDbConnection()));
			map.put("DBS", map.get("APPDBS"));
			map.put("SYSDBS", new HandData(DbResource.createSysDbConnection()));
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
		}
		return map;
	}
}
