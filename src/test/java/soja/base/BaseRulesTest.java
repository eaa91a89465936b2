/*
 * Each test calls StringUtils, DateUtils or SojaProperties with literal inputs and compares the
 * exact outputs. Before any test runs, readFiles switches SojaProperties to read settings from the
 * shipped files once for the whole class.
 */
package soja.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The soja.base rules the console rests on (key-value and split rules, date parsing, config lookups).
 */
public class BaseRulesTest {

	@BeforeClass
	public static void readFiles() {
		// Needed before the lookup test, which expects values from the configuration files.
		SojaProperties.setProperties("propertiesFromFile=true");
	}

	@Test
	public void keyValuePairsAreSeparatedByTabOrTildeT() {
		// Pairs split at either a tab or the two characters "~t", so scale and way are both found;
		// "nam" is only a prefix of "name" and yields null, so keys must match whole.
		String kv = "name=数量~tscale=2\tway=求和";
		assertEquals("2", StringUtils.getKeyValue(kv, "scale"));
		assertEquals("求和", StringUtils.getKeyValue(kv, "way"));
		assertNull(StringUtils.getKeyValue(kv, "nam"));
		assertEquals("none", StringUtils.getKeyValue(null, "scale", "none"));
		// setKeyValue replaces an existing key in place and appends a new one after a tab:
		// "userId=a" becomes "userId=b", then "userId=b\ttime=1".
		String set = StringUtils.setKeyValue(StringUtils.setKeyValue("userId=a", "userId", "b"), "time", "1");
		assertEquals("userId=b\ttime=1", set);
	}

	@Test
	public void splitAndCutRules() {
		// Two adjacent separators keep an empty item between them, so "login  system" yields three
		// parts. The separator is a regular expression, hence "\\." for a literal dot.
		assertArrayEquals(new String[] { "login", "", "system" }, StringUtils.split("login  system", " "));
		assertArrayEquals(new String[] { "a", "b" }, StringUtils.split("a.b", "\\."));
		// Any one of several separators splits, so the comma followed by a space leaves an empty
		// item between "2h" and "30min".
		assertArrayEquals(new String[] { "2h", "", "30min", "5s" }, StringUtils.split("2h, 30min;5s", new String[] { " ", ",", ";" }));
		assertEquals(0, StringUtils.split(null, ",").length);
		assertEquals("parameter", StringUtils.before("parameter=manager", "="));
		assertEquals("manager", StringUtils.after("parameter=manager", "="));
		// before returns an empty string, not the whole text, when the separator is absent.
		assertEquals("", StringUtils.before("nokey", "="));
		assertEquals("12", StringUtils.lastBefore("12day", "day"));
		assertEquals("license", StringUtils.replace("l**icen**se", "*", ""));
		// The replacement text is taken literally, so the backslash stays a backslash rather than
		// acting as an escape.
		assertEquals("a\\ub", StringUtils.replaceAll("axb", "x", "\\u"));
		assertEquals("张三", StringUtils.toNormalString(StringUtils.toUnicodeString("张三")));
		// A backslash that does not start a unicode escape passes through toNormalString
		// unchanged.
		assertEquals("C:\\users\\a", StringUtils.toNormalString("C:\\users\\a"));
	}

	@Test
	public void durationsAddUpInMilliseconds() {
		// 2h is 7,200,000 ms and 30min is 1,800,000 ms, which sum to 9,000,000; a bare number
		// counts as seconds, so "45" gives 45,000.
		assertEquals(9000000L, DateUtils.parseMilliSecond("2h 30min"));
		assertEquals(86400000L + 300000L, DateUtils.parseMilliSecond("1d,5m"));
		assertEquals(30000L, DateUtils.parseMilliSecond("30second"));
		assertEquals(45000L, DateUtils.parseMilliSecond("45"));
	}

	@Test
	public void datesTakeADurationOrAFormat() throws Exception {
		// "+ 1d 1h" adds 25 hours to 2024-01-31 00:00, giving 2024-02-01 01:00:00, which is the
		// null-format output. "?yyyy" keeps only the year, so 2024-03-15 becomes 2024-01-01.
		assertEquals("2024-02-01 01:00:00", DateUtils.formatDate(DateUtils.parseUtilDate("2024-01-31 + 1d 1h"), null));
		assertEquals("2024-01-01", DateUtils.formatDate(DateUtils.parseUtilDate("2024-03-15?yyyy"), "yyyy-MM-dd"));
		assertEquals("15/03/2024", DateUtils.formatDate(DateUtils.parseUtilDate("15/03/2024", "dd/MM/yyyy"), "dd/MM/yyyy"));
	}

	@Test
	public void keysFallBackToSoja() {
		// .KEY tries DLPP.KEY (no DLPP_CONFIG.XML), then soja.KEY
		assertEquals("DLPP", SojaProperties.getProperty(".common.systemId"));
		// app properties try x., x_sys. ... then soja.
		assertEquals("INFO", SojaProperties.getAppProperty("x.log.level"));
		// A missing key returns the supplied default instead of null.
		assertEquals("dflt", SojaProperties.getProperty("soja.no.such", "dflt"));
		// an empty value counts as missing
		assertNull(SojaProperties.getProperty("soja.manager.password"));
		// the logger settings are the children of soja.log.<type>
		assertArrayEquals(new String[] { "className", "logFileName" }, SojaProperties.getChildrenProperties("soja.log.file"));
	}
}
