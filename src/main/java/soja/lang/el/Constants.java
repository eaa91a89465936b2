/*
 * Message patterns for expression errors, filled in with MessageFormat.
 */
package soja.lang.el;

import java.text.MessageFormat;

/**
 * 表达式的出错信息
 */
public class Constants {
	public static final String ARITH_OP_NULL = "运算符 \"{0}\" 的两个操作数都为 null, 结果为 0";

	public static final String ARITH_ERROR = "运算 \"{1} {0} {2}\" 出错, 结果为 0";

	public static final String UNARY_OP_BAD_TYPE = "运算符 \"{0}\" 不能用于类型 {1}, 结果为 0";

	public static final String ATTRIBUTE_PARSE_EXCEPTION = "表达式 \"{0}\" 解析出错: {1}";

	/**
	 * Example: getMsg(ARITH_ERROR, "+", "a", "b") gives "运算 \"a + b\" 出错, 结果为 0".
	 */
	public static String getMsg(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}
}
