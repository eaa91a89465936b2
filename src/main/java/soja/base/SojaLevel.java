/*
 * Defines a fixed set of log levels as instances with a name and a numeric value, ordered by value
 * from ALL to OFF. parse maps text to one of these constants. compareTo, equals and hashCode all
 * use the value alone.
 */
package soja.base;

import java.io.Serializable;

/**
 * 日志级别, 取值与 java.util.logging.Level 相同 (名称可交给 Level.parse)
 */
public class SojaLevel implements Serializable {

	private static final long serialVersionUID = 4631525403516470152L;

	public static final SojaLevel ALL = new SojaLevel("ALL", Integer.MIN_VALUE);
	public static final SojaLevel FINEST = new SojaLevel("FINEST", 300);
	public static final SojaLevel FINER = new SojaLevel("FINER", 400);
	public static final SojaLevel FINE = new SojaLevel("FINE", 500);
	/**
	 * DEBUG is the same object as FINE, not a separate level, so its name prints as "FINE".
	 */
	public static final SojaLevel DEBUG = FINE;
	public static final SojaLevel INFO = new SojaLevel("INFO", 800);
	public static final SojaLevel WARNING = new SojaLevel("WARNING", 900);
	public static final SojaLevel SEVERE = new SojaLevel("SEVERE", 1000);
	public static final SojaLevel OFF = new SojaLevel("OFF", Integer.MAX_VALUE);

	/**
	 * DEBUG is left out because it is FINE; parse checks the name "DEBUG" separately before this
	 * loop.
	 */
	private static final SojaLevel[] LEVELS = { ALL, FINEST, FINER, FINE, INFO, WARNING, SEVERE, OFF };

	private String name;
	private int value;

	private SojaLevel(String name, int value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * 由名称 (不分大小写) 或数值得到级别; null 或不能识别时为 INFO
	 */
	public static SojaLevel parse(String name) {
		String ls_Name = StringUtils.trim(name);
		if (StringUtils.equalsIgnoreCase(ls_Name, "DEBUG")) return DEBUG;
		for (int i = 0; i < LEVELS.length; i++) {
			// A level matches by name ignoring case, or by its exact decimal value, so "warning",
			// " 900 " and "900" all give WARNING. A null name matches nothing and falls through to
			// INFO.
			if (StringUtils.equalsIgnoreCase(ls_Name, LEVELS[i].name) || StringUtils.equals(ls_Name, String.valueOf(LEVELS[i].value)))
				return LEVELS[i];
		}
		return INFO;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public int compareTo(SojaLevel level) {
		// Integer.compare avoids the overflow a subtraction would hit between ALL
		// (Integer.MIN_VALUE) and OFF (Integer.MAX_VALUE).
		return Integer.compare(value, level.value);
	}

	public boolean equals(Object o) {
		return (o instanceof SojaLevel) && ((SojaLevel) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return name;
	}
}
