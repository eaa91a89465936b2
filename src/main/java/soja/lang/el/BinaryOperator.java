/*
 * Base type for a two-operand operator: a symbol, and apply, which takes both operands and a
 * context.
 */
package soja.lang.el;

/**
 * 二元运算符
 */
public abstract class BinaryOperator {
	public abstract String getOperatorSymbol();

	public abstract Object apply(Object left, Object right, Object context) throws ELException;
}
