/*
 * Boxes primitive values through the valueOf factories.
 */
package soja.lang.el;

/**
 * 基本类型的包装对象
 */
public class PrimitiveObjects {
	public static Integer getInteger(int value) {
		// valueOf may return a cached instance, and for Integer, Long, Short and Byte small values
		// are shared, so compare boxed results with equals.
		return Integer.valueOf(value);
	}

	public static Long getLong(long value) {
		return Long.valueOf(value);
	}

	public static Double getDouble(double value) {
		return Double.valueOf(value);
	}

	public static Float getFloat(float value) {
		return Float.valueOf(value);
	}

	public static Short getShort(short value) {
		return Short.valueOf(value);
	}

	public static Byte getByte(byte value) {
		return Byte.valueOf(value);
	}
}
