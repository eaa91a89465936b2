/*
 * Each test starts from a fresh five-row DbsTest table made by fiveRows, through one statement dbs
 * opened once for the class. The tests query, update and cache through it, then check row counts
 * and values. Because dbs is shared, settings such as maxRow or a cached table stay on it between
 * tests, so the paging test resets maxRow to 0 and the cache test clears its entry first.
 */
package soja.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.base.UnauthorizedException;
import soja.database.impl.DbDataCacheManager;
import soja.lang.cache.DataBuilder;
import soja.lang.cache.DataCache;
import soja.lang.cache.impl.DataEntryImpl;

/**
 * DbStatementImpl from DbResource's application connection, on the local PostgreSQL of the shipped config
 * (.ci/postgres.sh): parameters and maxRow pages, one transaction per update, the write permission, the result
 * cache.
 */
public class DbStatementTest {
	static DbStatement dbs;

	@BeforeClass
	public static void connect() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		dbs = DbResource.createDbConnection().createDbStatement();
	}

	@Before
	public void fiveRows() throws Exception {
		dbs.execute(new String[] { "Drop Table If Exists DbsTest", "Create Table DbsTest (id int primary key, name varchar(20))" });
		List rows = new ArrayList();
		for (int i = 1; i <= 5; i++) {
			DbParameters p = new DbParameters();
			p.setInt(1, i);
			p.setString(2, "n" + i);
			rows.add(p);
		}
		// Each DbParameters holds one row of the batch; the call returns the total rows inserted,
		// 5.
		assertEquals(5, dbs.executeUpdate("Insert Into DbsTest (id, name) Values (?, ?)", rows));
	}

	static String ids(DbResultSet rs) throws Exception {
		String s = "";
		while (rs.next())
			s += rs.getRow().getString("ID") + rs.getRow().getString(2) + " ";
		return s.trim();
	}

	static int count() throws SQLException {
		return Integer.parseInt(dbs.executeValueQuery("Select Count(*) From DbsTest"));
	}

	@Test
	public void queryPagesByMaxRowWithTheSameParameters() throws Exception {
		assertSame(DbProvider.POSTGRE, dbs.getDbProvider());
		// With maxRow 2 and the same prepared statement and parameter, each executeDbQuery returns
		// the next page: ids 2 and 3, then 4 and 5, then nothing.
		dbs.setMaxRow(2);
		dbs.setPstmt("Select id, name From DbsTest Where id > ? Order By id");
		dbs.setInt(1, 1);
		assertEquals("2n2 3n3", ids(dbs.executeDbQuery()));
		assertEquals("4n4 5n5", ids(dbs.executeDbQuery()));
		assertEquals("", ids(dbs.executeDbQuery()));
		// Resetting to 0 removes the limit for this query and for later tests on dbs; the column
		// "Name" is found although it was created as name.
		dbs.setMaxRow(0);
		assertEquals("n3", dbs.executeRowQuery("Select name From DbsTest Where id = 3").getString("Name"));
	}

	@Test
	public void aFailingUpdateRollsBackTheWholeBatch() throws Exception {
		try {
			// Deleting id 1 succeeds but inserting id 2 duplicates a key, so the delete must roll
			// back with it.
			dbs.executeUpdate(new String[] { "Delete From DbsTest Where id = 1", "Insert Into DbsTest (id) Values (2)" });
			fail("duplicate key");
		} catch (SQLException e) {
		}
		DbParameters ok = new DbParameters(), dup = new DbParameters();
		ok.setInt(1, 6);
		dup.setInt(1, 5);
		try {
			// id 6 is new and id 5 duplicates, so the whole batch fails and 6 is not kept either;
			// the count stays 5.
			dbs.executeUpdate("Insert Into DbsTest (id) Values (?)", Arrays.asList(ok, dup));
			fail("duplicate key");
		} catch (SQLException e) {
		}
		assertEquals(5, count());
	}

	@Test
	public void writesNeedDataRights() throws Exception {
		DbStatement reader = DbResource.createDbConnection().createDbStatement();
		// A statement limited to READ_RIGHTS rejects both executeUpdate and execute with
		// UnauthorizedException, and the table keeps its 5 rows.
		reader.setPermission(Permission.READ_RIGHTS);
		try {
			reader.executeUpdate("Delete From DbsTest");
			fail("read rights only");
		} catch (UnauthorizedException e) {
		}
		try {
			reader.execute("Drop Table DbsTest");
			fail("read rights only");
		} catch (UnauthorizedException e) {
		}
		assertEquals(5, count());
		// the statements DbResource hands out may write; Len is PostgreSQL's Length
		assertEquals(1, dbs.executeUpdate("Delete From DbsTest Where Len(name) = 2 And id = 5"));
	}

	static int cachedCount(long lifeTime) throws SQLException {
		// lifeTime is in milliseconds here: 1000 is one second, matching the 1100 ms sleep below.
		dbs.enableDataCache("DbsTest", lifeTime);
		return dbs.executeDbQuery("Select * From DbsTest").getRowCount();
	}

	@Test
	public void cachedResultsLastUntilClearedOrExpired() throws Exception {
		dbs.clearDataCache("DbsTest");
		assertEquals(5, cachedCount(1000));
		dbs.executeUpdate("Delete From DbsTest Where id = 5");
		// The delete is not seen; the five cached rows come back until the entry is cleared.
		assertEquals(5, cachedCount(1000));
		dbs.clearDataCache("DbsTest");
		assertEquals(4, cachedCount(1000));
		dbs.executeUpdate("Delete From DbsTest Where id = 4");
		// Sleeping past the 1000 ms lifetime expires the entry, so the next query reads the three
		// remaining rows without a clear.
		Thread.sleep(1100);
		assertEquals(3, cachedCount(1000));
	}

	@Test
	public void theCacheGetsTheConnectionsItsEntriesAskFor() throws Exception {
		final Map given = new HashMap();
		// Each entry names a connection type, and before building, the cache hands that type's
		// connection to the entry's builder; the map records what arrived.
		DataCache cache = new DbDataCacheManager().getDataCache();
		for (final String type : new String[] { "APP", "SYS" }) {
			DataEntryImpl entry = new DataEntryImpl();
			entry.setDbType(type);
			entry.setDataBuilder(new DataBuilder() {
				public Object buildData(String key, Map parameters) {
					return type;
				}

				public void clearData() {
				}

				public void setDbConnection(DbConnection dbConnection) {
					given.put(type, dbConnection);
				}
			});
			cache.assign(type, entry);
			assertEquals(type, cache.get(type));
		}
		// assertSame checks identity, so DbResource must return the same connection object that
		// the cache handed over.
		assertSame(DbResource.createDbConnection(), given.get("APP"));
		assertSame(DbResource.createSysDbConnection(), given.get("SYS"));
	}
}
