/*
 * Book maps DbTableBook's five columns under display names, and BookSetup adds the published
 * column when it is missing. The test creates the table without that column, so the first query
 * fails, after which titles succeeds, meaning the column was added. It then inserts, updates,
 * queries with conditions and deletes, checking counts and titles after each step.
 */
package soja.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.Test;

import soja.base.SojaProperties;

/**
 * A table mapped by a DbTable subclass, as the sysmanager's Table* classes map theirs, on the local PostgreSQL.
 */
public class DbTableTest {

	/** Adds the column "published" when a query misses it. */
	static class BookSetup extends DbSetup {
		BookSetup(DbStatement dbs) throws Exception {
			super(dbs);
		}

		public boolean build() throws Exception {
			// Checks the upper-case column name; dateTime, the column type, comes from DbSetup.
			if (!existsColumnName("DbTableBook", "PUBLISHED"))
				execute("Alter Table DbTableBook Add published " + dateTime);
			return true;
		}
	}

	static class Book extends DbTable {
		Book(DbStatement dbs) throws Exception {
			super(dbs);
			setTableName("DbTableBook");
			appendField("编号", "id", DbFieldType.INT);
			appendField("书名", "title", DbFieldType.STRING);
			appendField("标签", "tags", DbFieldType.STRING);
			appendField("价格", "price", DbFieldType.DOUBLE);
			appendField("出版", "published", DbFieldType.DATE);
			setDbSetup(new BookSetup(dbs));
		}

		int add(int id, String title, double price) throws Exception {
			// Drops the values of an earlier add so that each insert sets only this row's five
			// fields.
			clearModifyField();
			setModifyFieldValue("编号", id);
			setModifyFieldValue("书名", title);
			setModifyFieldValue("标签", "a");
			setModifyFieldValue("价格", Double.valueOf(price));
			// The date is built from id, so ids 1 to 3 give 2024-05-01 to 2024-05-03.
			setModifyFieldValue("出版", Timestamp.valueOf("2024-05-0" + id + " 10:00:00"));
			return insert();
		}

		String titles() throws Exception {
			String s = "";
			DbResultSet rs = executeDbQuery();
			while (rs.next())
				s += rs.getRow().getString("书名") + ":" + rs.getRow().getString("标签") + " ";
			return s.trim();
		}
	}

	@Test
	public void insertUpdateDeleteQueryAndCount() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		DbStatement dbs = DbResource.createDbConnection().createDbStatement();
		dbs.execute(new String[] { "Drop Table If Exists DbTableBook", "Create Table DbTableBook (id int, title varchar(40), tags varchar(40), price numeric(8,2))" });
		Book book = new Book(dbs);
		try {
			book.executeDbQuery();
			fail("no column published yet");
		} catch (SQLException e) {
		}
		assertEquals("", book.titles());
		// Each insert returns 1, so 1 + 1 + 1 - 2 equals 1.
		assertEquals(1, book.add(1, "一", 5) + book.add(2, "二", 12.5) + book.add(3, "三", 20) - 2);

		book.clearModifyField();
		// With the "muti" option the value is appended to the stored text, turning tags "a" into
		// "a,b".
		book.setModifyFieldValue("标签", ",b", "muti");
		try {
			// An update with no query condition throws instead of changing every row.
			book.update();
			fail("no condition");
		} catch (SQLException e) {
		}
		book.setQueryFieldValue("编号", "1,2", "in");
		// Descending order on 编号 lists 二 before 一.
		book.setOrderField("编号", false);
		assertEquals(2, book.update());
		assertEquals("二:a,b 一:a,b", book.titles());

		// A new Book starts without the earlier query and order fields.
		book = new Book(dbs);
		book.setQueryFieldValue("编号", "(1)", "not in");
		book.setQueryFieldValue("价格", "10", ">");
		book.setWhere("title <> '三'");
		// not in (1), price > 10 and the raw where clause together leave only 二 at 12.5; 三 at 20
		// is excluded by the title clause.
		assertEquals("二:a,b", book.titles());
		assertEquals(1, book.getRowCount());
		book.setWhere(null);

		book.clearQueryField();
		book.setQueryFieldValue("编号", "3");
		assertEquals(1, book.delete());
		book.clearQueryField();
		// With the conditions cleared, the count covers every row: 2.
		assertEquals(2, book.getRowCount());
		try {
			book.delete();
			fail("no condition");
		} catch (SQLException e) {
		}
		// setAll(true) allows a delete with no condition, which removes both remaining rows.
		book.setAll(true);
		assertEquals(2, book.delete());
		assertEquals(0, book.getRowCount());
	}
}
