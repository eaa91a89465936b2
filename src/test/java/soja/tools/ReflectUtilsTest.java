/*
 * Exercises ReflectUtils on a map holding an Office bean. setValue and getValue walk dotted paths
 * through bean properties, map keys and list indexes, and bindProperties fills bean fields from a
 * map of strings. The template test checks that each ${...} placeholder is replaced once, without
 * expanding placeholders found inside the values.
 */
package soja.tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Reading, writing and templating values along dotted paths.
 */
public class ReflectUtilsTest {

	public static class Office {
		private String name;
		private Map props = new HashMap();
		private int level;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Map getProps() {
			return props;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}

	@Test
	public void getsAndSetsAlongDottedPaths() {
		Map root = new HashMap();
		Office office = new Office();
		root.put("office", office);
		ReflectUtils.setValue(root, "office.name", "养护科");
		// A leading dot is accepted and reads the same as a path without it.
		ReflectUtils.setValue(root, ".office.props.code", "01");
		ReflectUtils.setValue(office, "props.level", Integer.valueOf(2));
		// No value "a" exists on the root, and the assertions show the whole path "a.b" stored as
		// one flat key.
		ReflectUtils.setValue(root, "a.b", "flat");
		assertEquals("养护科", office.getName());
		assertEquals("养护科", ReflectUtils.getValue(root, ".office.name"));
		assertEquals("01", ReflectUtils.getValueForString(root, "office.props.code"));
		assertEquals(2, ReflectUtils.getValueForInt(office, "props.level"));
		assertEquals("flat", root.get("a.b"));
		List list = new ArrayList();
		list.add(office);
		// "[0]" indexes into the list before the name is read from its element.
		assertEquals("养护科", ReflectUtils.getValue(list, "[0].name"));
		Map props = new HashMap();
		props.put("name", "路政科");
		props.put("level", "3");
		// The string "3" is converted to the int property level.
		ReflectUtils.bindProperties(office, props);
		assertEquals("路政科", office.getName());
		assertEquals(3, office.getLevel());
	}

	@Test(timeout = 10000)
	public void templatesTakeEachValueOnce() {
		Map properties = new HashMap();
		properties.put("date", "2024-05-01 10:00:00");
		properties.put("url", "http://localhost/dlpp/a.jsp");
		// The value holds its own placeholder; the output keeps it as text, and the timeout fails
		// the test if expansion never ends.
		properties.put("query", "?q=${query}");
		assertEquals("2024-05-01 10:00:00,,http://localhost/dlpp/a.jsp?q=${query}",
				ReflectUtils.getELValueForString(properties, "${date},${freeMemory},${url}${query}"));
		// fn:substring(date, 5, 7) takes the month characters "05" from the date string.
		assertEquals("month=05", ReflectUtils.getELValue(null, properties, "month=${fn:substring(date, 5, 7)}"));
	}
}
