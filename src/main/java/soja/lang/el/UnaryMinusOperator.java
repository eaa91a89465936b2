/*
 * Negates the value for the unary "-" operator, used through SINGLETON, keeping the boxed type of
 * numeric operands and parsing strings as double or long. A null operand, or any type not listed
 * here, is logged at FINE and gives Integer 0 instead of an exception.
 */
package soja.lang.el;

import soja.base.SojaLevel;
import soja.base.SojaLog;

public class UnaryMinusOperator extends UnaryOperator {

	public static final UnaryMinusOperator SINGLETON = new UnaryMinusOperator();

	public String getOperatorSymbol() {
		return "-";
	}

	public Object apply(Object pValue) throws ELException {
		if( pValue == null ) {
			SojaLog.log(SojaLevel.FINE,Constants.getMsg(Constants.ARITH_OP_NULL, getOperatorSymbol()));
			return PrimitiveObjects.getInteger(0);
		}

		if( pValue instanceof String ) {
			// For example, "2.5" becomes Double -2.5, while "3" becomes Long -3.
			if( Coercions.isFloatingPointString(pValue) ) {
				double dval = Coercions.coerceToPrimitiveNumber(pValue, Double.class).doubleValue();
				return PrimitiveObjects.getDouble(-dval);
			}

			long lval = Coercions.coerceToPrimitiveNumber(pValue, Long.class).longValue();
			return PrimitiveObjects.getLong(-lval);
		}

		if( pValue instanceof Byte ) {
			// Negation promotes to int, so the cast back is needed; Byte -128 therefore stays
			// -128.
			return PrimitiveObjects.getByte((byte)-((Byte)pValue).byteValue());
		}
		else if( pValue instanceof Short ) {
			return PrimitiveObjects.getShort((short)-((Short)pValue).shortValue());
		}
		else if( pValue instanceof Integer ) {
			return PrimitiveObjects.getInteger(-((Integer)pValue).intValue());
		}
		else if( pValue instanceof Long ) {
			return PrimitiveObjects.getLong(-((Long)pValue).longValue());
		}
		else if( pValue instanceof Float ) {
			return PrimitiveObjects.getFloat(-((Float)pValue).floatValue());
		}
		else if( pValue instanceof Double ) {
			return PrimitiveObjects.getDouble(-((Double)pValue).doubleValue());
		}
		else {
			// Other Number types, BigDecimal among them, fall through to this branch.
			SojaLog.log(SojaLevel.FINE,Constants.getMsg(Constants.UNARY_OP_BAD_TYPE, getOperatorSymbol(), pValue.getClass().getName()));
			return PrimitiveObjects.getInteger(0);
		}
	}

}
