/*
 * Passes numeric coercion to commons-el and turns its ELException into this package's ELException.
 */
package soja.lang.el;

import org.apache.commons.el.Logger;

/**
 * 数值转换, 交给 commons-el 的 Coercions
 */
public class Coercions {
	/**
	 * Shared logger for commons-el, writing to standard error.
	 */
	private static final Logger logger = new Logger(System.err);

	public static Number coerceToPrimitiveNumber(Object value, Class type) throws ELException {
		try {
			return org.apache.commons.el.Coercions.coerceToPrimitiveNumber(value, type, logger);
		} catch (javax.servlet.jsp.el.ELException e) {
			// The original exception is kept as the cause.
			throw new ELException(e.getMessage(), e);
		}
	}

	public static boolean isFloatingPointString(Object value) {
		return org.apache.commons.el.Coercions.isFloatingPointString(value);
	}
}
