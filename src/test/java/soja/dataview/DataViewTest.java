/*
 * Checks DataView over the DvOrder table, with its column definitions read from the AllData
 * dictionary table. The class setup recreates both tables and logs in as admin, and each test then
 * builds a view and reads its rows, columns, totals and summaries. The first test pages a
 * parameterised query, while the second relies on an init string or on the table name alone. build
 * must run before any rows or totals are read.
 */
package soja.dataview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.SojaProperties;
import soja.database.DbResource;
import soja.lang.serialize.SerializeUtils;
import soja.sysmanager.Authorization;
import soja.sysmanager.AuthorizationFactory;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SysManagerConfig;
import soja.sysmanager.SystemInfo;

/**
 * DataView over a table of the local PostgreSQL with its definitions in the dictionary AllData, for
 * the XML back end's user.
 */
public class DataViewTest {
	static Authorization authorization;

	@BeforeClass
	public static void tables() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		// Each run drops and recreates the tables, so the expected rows are fixed. Row 5 has qty
		// 0, so "qty > 0" keeps ids 1 to 4.
		DbResource.createDbConnection().createDbStatement().execute(new String[] { "Drop Table If Exists DvOrder",
				"Create Table DvOrder (id int primary key, item varchar(20), qty int, price numeric(8,2))",
				"Insert Into DvOrder Values (1, 'a', 1, 1), (2, 'b', 2, 2), (3, 'c', 3, 3), (4, 'd', 4, 6), (5, 'e', 0, 9)",
				"Drop Table If Exists AllData",
				"Create Table AllData (tableName varchar(40), name varchar(40), oChnName varchar(40), fShow varchar(4), fPrimary varchar(4), fTotal varchar(40), fDec varchar(4), fSort varchar(4))",
				"Insert Into AllData Values ('DvOrder', 'id', '编号', null, 'y', null, null, '2'), ('DvOrder', 'item', '名称', null, null, null, null, '1'),"
						+ " ('DvOrder', 'qty', '数量', null, null, '方式=求和', null, null), ('DvOrder', 'price', '单价', 'n', null, '方式=平均', '2', null)" });
		SystemInfo system = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
		// The view needs this authorization to run its queries and to resolve ${user...}
		// expressions.
		authorization = AuthorizationFactory.getAuthorization(system, PassportFactory.getPassport(null, system, "admin", "manager", null, "s1"));
	}

	/**
	 * Advances the view's cursor to its end, so a second call on the same view returns an empty
	 * string.
	 */
	static String ids(DataView dv) throws Exception {
		String s = "";
		while (dv.next())
			s += dv.getRow().getString("ID") + " ";
		return s.trim();
	}

	@Test
	public void aPageOfATableWithItsDefinitionsTotalsAndSummaries() throws Exception {
		DataView dv = new DataView(authorization, "Select id, item, qty, price From DvOrder Where qty > ? Order By id");
		// The parameter is passed in SerializeUtils' coded form. Start and end rows are 1-based
		// and inclusive over the filtered rows: rows 2 and 3 of ids 1 to 4 are ids 2 and 3.
		dv.setTableName("DvOrder").setParam(new String[] { SerializeUtils.code(Integer.valueOf(0)) }).setStartRow(2).setEndRow(3);
		dv.build();
		assertEquals("2 3", ids(dv));
		assertEquals("名称", dv.getColumns()[1].getShowName());
		// The price column is hidden because its AllData fShow is 'n'. getColumns is 0-based here:
		// index 1 is item and index 3 is price.
		assertEquals("false", dv.getColumns()[3].getProperty("visible"));
		assertEquals("id", dv.getPrimaryKey());
		// The order comes from fSort: item ('1') precedes id ('2').
		assertEquals("名称,编号", dv.getOrderByList());
		// totals over the whole query (4 rows), summaries over the page
		assertEquals(4, dv.getTotalRowCount());
		// getTotal counts columns from 1, so 3 is qty and 4 is price. The qty sum is 1+2+3+4=10,
		// and the price average is (1+2+3+6)/4=3.0.
		assertEquals("10", dv.getTotal(3));
		assertEquals("3.0", dv.getTotal(4));
		// On the page (ids 2 and 3), qty sums to 2+3=5 and price averages to (2+3)/2=2.5.
		assertEquals("5", dv.getSummary(3));
		assertEquals("2.5", dv.getSummary(4));
		// item has no fTotal definition, so it gets no total.
		assertNull(dv.getTotal(2));
		// ${...} is resolved against the user and @ITEM@ against the given row; row 0 of the page
		// is id 2, item b.
		assertEquals("Administrator:b", dv.refreshData("${user.userName}:@ITEM@", (soja.database.Row) dv.getRows().get(0)));
	}

	@Test
	public void sqlWithoutTableAllRowsAndInitString() throws Exception {
		DataView dv = new DataView(authorization, "Select item 名称, qty From DvOrder Order By id");
		// A start row of 0 with no end row returns every row. Definitions use the "v." prefix
		// given here.
		dv.setStartRow(0).setInitString("v.qty.oChnName=件数\nv.qty.fTotal=方式=求和", "v").build();
		assertEquals(5, dv.getRowCount());
		assertEquals(5, dv.getTotalRowCount());
		// the init string defines columns too
		assertEquals("件数", dv.getData("qty", "oChnName"));
		// qty is column 2 in this query, and its sum over all five rows is 1+2+3+4+0=10.
		assertEquals("10", dv.getTotal(2));

		dv = new DataView(authorization).setTableName("DvOrder").setStartRow(4).setEndRow(10);
		dv.build();
		// Rows 4 to 10 of a five-row table yield only rows 4 and 5.
		assertEquals(2, dv.getRowCount());
	}
}
