/*
 * Implements the "idiv" binary operator, used through SINGLETON: both operands are coerced to long
 * and divided with Java's truncating division. For example, 7 idiv -2 gives -3.
 */
package soja.lang.el;

import soja.base.SojaLevel;
import soja.base.SojaLog;

public class IntegerDivideOperator extends BinaryOperator {

	public static final IntegerDivideOperator SINGLETON = new IntegerDivideOperator();

	public String getOperatorSymbol() {
		return "idiv";
	}

	public Object apply(Object pLeft, Object pRight, Object pContext) throws ELException {
		// Only when both operands are null is Integer 0 returned here; a single null goes on to
		// coercion.
		if( pLeft == null && pRight == null ) {
			SojaLog.log(SojaLevel.FINE,Constants.getMsg(Constants.ARITH_OP_NULL, getOperatorSymbol()));
			return PrimitiveObjects.getInteger(0);
		}

		long left = Coercions.coerceToPrimitiveNumber(pLeft, Long.class).longValue();
		long right = Coercions.coerceToPrimitiveNumber(pRight, Long.class).longValue();
		try {
			// A zero divisor throws ArithmeticException, which is logged at FINE and turned into
			// Integer 0, not a Long.
			return PrimitiveObjects.getLong(left / right);
		}
		catch( Exception exc ) {
			SojaLog.log(SojaLevel.FINE,Constants.getMsg(Constants.ARITH_ERROR, getOperatorSymbol(), "" + left, "" + right));
			return PrimitiveObjects.getInteger(0);
		}
	}

}
