/*
 * Runs SearchUtils.search with two filters. ExpressionSearchFilter is built either from a ${...}
 * string or from a settings map of expression, key columns and function classes, and is applied to
 * lists of maps. ObscureSearchFilter matches a value against bean properties as text or as pinyin
 * initials. Reading properties from files is switched on once before any test runs.
 */
package soja.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.SojaProperties;

/**
 * SearchUtils over rows with the expression filter and the fuzzy (pinyin) filter.
 */
public class SearchFiltersTest {

	@BeforeClass
	public static void readFiles() {
		SojaProperties.setProperties("propertiesFromFile=true");
	}

	static Map row(String system, String user, String office) {
		Map row = new HashMap();
		row.put("系统ID", system);
		row.put("用户ID", user);
		row.put("单位ID", office);
		return row;
	}

	/**
	 * A bean whose two getter properties, name and road, are what the obscure filter looks at.
	 */
	public static class Damage {
		public String getName() {
			return "路面破损";
		}

		public String getRoad() {
			return "G104";
		}
	}

	@Test
	public void expressionFilterKeepsMatchingRowsOncePerKey() {
		List rows = new ArrayList(Arrays.asList(row("DLPP", "U1", "01"), row("DLPP", "U1", "01"),
				row("DLPP", "U2", "02"), row("OTHER", "U1", "03")));
		List found = (List) SearchUtils.search(rows, new ExpressionSearchFilter("${系统ID=='DLPP'}"));
		// Three of the four rows have that system value; with no primaryKeys set, the two equal
		// first rows are both kept.
		assertEquals(3, found.size());

		ExpressionSearchFilter filter = new ExpressionSearchFilter();
		Map settings = new HashMap();
		settings.put("expression", "fn:startswith(单位ID, '0') and 用户ID == 'U1'");
		settings.put("primaryKeys", "系统ID,单位ID");
		settings.put("functions", "soja.lang.el.Evaluator");
		filter.set(settings);
		found = (List) SearchUtils.search(rows, filter);
		// Rows 0, 1 and 3 pass the expression, but rows 0 and 1 share both key columns, so only
		// the first of them stays; the result is rows 0 and 3 in input order.
		assertEquals(Arrays.asList(rows.get(0), rows.get(3)), found);

		// another filter with functions of its own
		settings.put("expression", "s:contains(单位ID, '2')");
		settings.put("functions", "s:soja.base.StringUtils");
		filter = new ExpressionSearchFilter();
		filter.set(settings);
		assertEquals(Arrays.asList(rows.get(2)), SearchUtils.search(rows, filter));

		// A malformed expression makes search return null rather than an empty list, and so does a
		// null list.
		assertEquals(null, SearchUtils.search(rows, new ExpressionSearchFilter("${系统ID=='DLPP' and}")));
		assertEquals(null, SearchUtils.search(null, filter));
	}

	@Test
	public void obscureFilterMatchesTextOrPinyinInitials() throws Exception {
		Damage damage = new Damage();
		assertTrue(new ObscureSearchFilter("破损", false).accept(damage));
		assertTrue(new ObscureSearchFilter("LMPS", true).accept(damage));
		// With pinyin off, the initials do not match the text.
		assertFalse(new ObscureSearchFilter("lmps", false).accept(damage));
		// A property list narrows the search to those properties, so the road value is not found
		// when only name is searched.
		assertFalse(new ObscureSearchFilter("G104", true, Arrays.asList("name")).accept(damage));
		assertTrue(new ObscureSearchFilter("G104", true, Arrays.asList("road")).accept(damage));
		ObscureSearchFilter filter = new ObscureSearchFilter(null, false);
		assertTrue(filter.accept(damage));
		Map settings = new HashMap();
		settings.put("value", "yb");
		settings.put("usePinYin", "true");
		filter.set(settings);
		// The settings map switches the filter to a pinyin match on the new value, and only one of
		// the two rows passes.
		assertEquals(1, SearchUtils.search(Arrays.asList(row("DLPP", "一般", "02"), row("DLPP", "U2", "02")), filter).size());
	}
}
