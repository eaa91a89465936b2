/*
 * Evaluates ${...} text through ELManager.evaluate against a map or a bean, with a result type. It
 * also covers function lookup by prefix, class or prefix map, and Evaluator's validation and
 * normalised rendering of expressions.
 */
package soja.lang.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * ${...} expressions through ELManager and Evaluator, evaluated by commons-el.
 */
public class ELManagerTest {

	/**
	 * A bean whose getters back the name and age properties.
	 */
	public static class User {
		public String getName() {
			return "张三";
		}

		public int getAge() {
			return 30;
		}
	}

	@Test
	public void evaluatesOverAMapAndABean() throws Exception {
		Map ctx = new HashMap();
		ctx.put("user", new User());
		ctx.put("temp", Arrays.asList(new User()));
		ctx.put("名称", "路面");
		ctx.put("a", Integer.valueOf(5));
		ctx.put("b", "3");
		assertEquals("张三", ELManager.evaluate("${user.name}", ctx, Object.class));
		assertEquals("张三", ELManager.evaluate("${temp[0].name}", ctx, String.class));
		// Under EL coercion, the string "3" is compared as a number with 5.
		assertEquals("v1", ELManager.evaluate("${a > b ? 'v1' : 'v2'}", ctx, Object.class));
		assertEquals(Boolean.TRUE, ELManager.evaluate("${名称 == '路面' and a == 5 && b eq '3'}", ctx, Boolean.class));
		// Literal text mixed with two expressions is rendered as one string.
		assertEquals("id=5/3", ELManager.evaluate("id=${a}/${b}", ctx, Object.class));
		// An unknown variable coerced to Boolean gives FALSE.
		assertEquals(Boolean.FALSE, ELManager.evaluate("${nosuch}", ctx, Boolean.class));
		// A bean can serve as the context itself. EL integer arithmetic returns a Long, so 30+1
		// gives 31L.
		assertEquals(Long.valueOf(31), ELManager.evaluate("${age + 1}", new User(), Object.class));
	}

	@Test
	public void functionsArePickedByPrefixAndArgumentCount() throws Exception {
		Map ctx = new HashMap();
		ctx.put("s", "abcdef");
		// StringUtils by default: substring(String,int) and substring(String,int,int)
		assertEquals("bcdef", ELManager.evaluate("${fn:substring(s, 1)}", ctx, String.class));
		assertEquals("ab", ELManager.evaluate("${substring(s, 0, 2)}", ctx, String.class));
		// The fn: prefix is optional, and functions can nest.
		assertEquals("6-AB", ELManager.evaluate("${fn:length(s)}-${toUpperCase(substring(s, 0, 2))}", ctx, String.class));
		// A class given as the last argument supplies the functions instead of the default.
		assertEquals(Boolean.TRUE, ELManager.evaluate("${fn:startswith(s, 'abc')}", ctx, Boolean.class, Evaluator.class));
		// A map ties a prefix to the class whose functions it names.
		Map byPrefix = new HashMap();
		byPrefix.put("ev", Evaluator.class);
		assertEquals(Boolean.FALSE, ELManager.evaluate("${ev:startswith(s, 'x')}", ctx, Boolean.class, byPrefix));
	}

	@Test
	public void badExpressionsGiveTheirError() throws Exception {
		// validate returns null for a valid expression, or an error message containing the
		// expression.
		assertNull(new Evaluator().validate("${a + 1}"));
		String error = new Evaluator().validate("${a +}");
		assertTrue(error, error.contains("${a +}") && error.contains("Encountered"));
		// Rendering rewrites each expression in its parsed form, adding spaces and parentheses.
		assertEquals("x ${(a + 1)} y", Evaluator.parseAndRender("x ${a+1} y"));
		try {
			Evaluator.parseAndRender("${a +}");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("\"${a +}\"") && e.getMessage().contains("Encountered"));
		}
		try {
			// An unknown function throws ELException naming the function.
			ELManager.evaluate("${fn:nosuch(a)}", new HashMap(), Object.class);
			fail();
		} catch (ELException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
		}
	}
}
