/*
 * Logs in once as admin, then asks CodeUtils.getCodes for code lists named by "Builder:parameters"
 * strings and compares a flattened text form. The codes helper joins each code as value:showName,
 * plus its sub-values when it has any. properties is one static map used by every call, so a test
 * that puts a key removes it when later lookups rely on its absence.
 */
package soja.code;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.SojaProperties;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.sysmanager.Authorization;
import soja.sysmanager.AuthorizationFactory;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SysManagerConfig;
import soja.sysmanager.SystemInfo;

/**
 * Code lists for drop-downs (on the local PostgreSQL and on the shipped XML back end).
 */
public class CodeUtilsTest {
	/**
	 * Set by logIn and always used by the codes helper; calls that need a null authorization go to
	 * getCodes directly.
	 */
	static Authorization authorization;
	/**
	 * The "list" entry put by the first test stays in this map afterwards.
	 */
	static Map properties = new HashMap();

	@BeforeClass
	public static void logIn() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		SystemInfo system = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
		authorization = AuthorizationFactory.getAuthorization(system, PassportFactory.getPassport(null, system, "admin", "manager", null, "s1"));
	}

	static String codes(DbStatement dbs, String builder) {
		String s = "";
		for (Code code : CodeUtils.getCodes(authorization, dbs, properties, builder))
			s += code.getValue() + ":" + code.getShowName() + (code.getSubValues().isEmpty() ? "" : code.getSubValues()) + " ";
		return s.trim();
	}

	@Test
	public void codesFromSqlATableLinesAndObjects() throws Exception {
		DbStatement dbs = DbResource.createDbConnection().createDbStatement();
		dbs.execute(new String[] { "Drop Table If Exists CodeTest", "Create Table CodeTest (code varchar(4), name varchar(20))",
				"Insert Into CodeTest Values ('1', '一'), ('2', '<二>'), ('3', null)" });
		// Show names are HTML-escaped, so "<二>" becomes "&lt;二&gt;", and a null name falls back to
		// the code value, giving "3:3".
		assertEquals("1:一 2:&lt;二&gt; 3:3", codes(dbs, "SqlCodeBuilder:Select code, name From CodeTest Order By code"));
		// A bare table name also works as the parameter and yields all three rows.
		assertEquals(3, CodeUtils.getCodes(null, dbs, properties, "SqlCodeBuilder:CodeTest").size());
		// SqlAppCodeBuilder returns the row even though no statement is passed.
		assertEquals("2:&lt;二&gt;", codes(null, "SqlAppCodeBuilder:Select code, name From CodeTest Where code = '2'"));
		// Line items are comma-separated value:name pairs; an item without a name uses its value,
		// so " 2" gives "2:2" with the space trimmed.
		assertEquals("1:甲 2:2", codes(null, "LineCodeBuilder:1:甲, 2"));
		List list = Arrays.asList(new Code());
		properties.put("list", list);
		// ObjectCodeBuilder returns the list stored under the named property key.
		assertEquals(list, CodeUtils.getCodes(null, null, properties, "ObjectCodeBuilder:list"));
	}

	@Test
	public void builderNamesParametersAndErrors() throws Exception {
		// A fully qualified builder class also works, and ${user.userId} is filled from the
		// logged-in user, admin.
		assertEquals("admin:x", codes(null, "soja.code.builder.LineCodeBuilder:${user.userId}:x"));
		// A builder name containing a space yields no codes at all, not an error entry.
		assertEquals("", codes(null, "Line CodeBuilder:x"));
		// An unknown builder yields a code whose value is ERROR.
		assertEquals("ERROR", CodeUtils.getCodes(null, null, properties, "NoSuchCodeBuilder:x").get(0).getValue());
		// A blank SQL parameter gives an ERROR code with a message as its show name.
		assertEquals("ERROR:错误-未设置SQL语句", codes(null, "SqlCodeBuilder: "));
		assertEquals("ERROR", CodeUtils.getCodes(null, DbResource.createDbConnection().createDbStatement(), properties,
				"SqlCodeBuilder:NoSuchCodeTable").get(0).getValue());
	}

	@Test
	public void officesAndUsersOnTheXmlBackEnd() throws Exception {
		// These three forms list the same offices here, 00 with its sub-office 01.
		assertEquals("00:总单位[01] 01:一分部", codes(null, "OfficeCodeBuilder:allOffices"));
		assertEquals("00:总单位[01] 01:一分部", codes(null, "OfficeCodeBuilder"));
		assertEquals("00:总单位[01] 01:一分部", codes(null, "OfficeCodeBuilder:office,directSubOffices"));
		// filter=一 keeps only 01, the office whose name matches.
		assertEquals("01:一分部", codes(null, "OfficeCodeBuilder:allOffices,filter=一"));
		properties.put("codeFilter", "01");
		// The codeFilter property narrows the list to the given code.
		assertEquals("01:一分部", codes(null, "OfficeCodeBuilder:office"));
		properties.remove("codeFilter");
		// the XML back end has offices of one level, 0, and configures no UserExtractor: its user lists are empty
		assertEquals("00:总单位[01] 01:一分部", codes(null, "OfficeCodeBuilder:level0"));
		assertEquals("", codes(null, "UserCodeBuilder:officeCode=01") + codes(null, "AllUserCodeBuilder"));
	}
}
