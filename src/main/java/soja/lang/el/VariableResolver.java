/*
 * Callback that looks up an expression variable by name in a given context object.
 */
package soja.lang.el;

/**
 * 从上下文对象中取得表达式中的变量
 */
public interface VariableResolver {
	public Object resolveVariable(String name, Object context) throws ELException;
}
