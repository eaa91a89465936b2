/*
 * Base type for a one-operand operator: a symbol, and apply, which takes the operand.
 */
package soja.lang.el;

/**
 * 一元运算符
 */
public abstract class UnaryOperator {
	public abstract String getOperatorSymbol();

	public abstract Object apply(Object value) throws ELException;
}
