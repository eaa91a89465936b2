package soja.lang.el;

import java.util.Map;

/**
 * 表达式求值器, 由 ELManager 按类名装入
 */
public interface ExpressionEvaluator {
	/**
	 * @param expression 表达式, 如 "${a.b}" 或 "id=${a}"
	 * @param context 取变量的对象 (Map 或 Bean)
	 * @param expectedType 结果类型
	 * @param functions "前缀:名称" 与 Method (或同名 Method 的 List) 的对应
	 */
	public Object evaluate(String expression, Object context, Class expectedType, Map functions) throws ELException;
}
