/*
 * Rounds a float half-up at a given scale by going through its decimal string form, so 2.675f at
 * scale 2 gives 2.68.
 */
package soja.base;

import java.math.BigDecimal;

/**
 * 数值工具
 */
public final class NumericUtils {

	private NumericUtils() {
	}

	/**
	 * 四舍五入到 scale 位小数
	 */
	public static float round(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
