/*
 * Implements the "/" operator by coercing both operands to double and dividing, so integer
 * operands still give a double quotient. Two null operands log a warning and yield integer 0.
 */
package soja.lang.el;

import soja.base.SojaLevel;
import soja.base.SojaLog;

public class DivideOperator extends BinaryOperator {
    public static final DivideOperator SINGLETON = new DivideOperator();

    public String getOperatorSymbol() {
        return "/";
    }

    public Object apply(Object left, Object right, Object context) throws ELException {
        if (left == null && right == null) {
            SojaLog.log(SojaLevel.WARNING, Constants.getMsg(Constants.ARITH_OP_NULL, getOperatorSymbol()));
            return PrimitiveObjects.getInteger(0);
        }

        double leftVal = Coercions.coerceToPrimitiveNumber(left, Double.class).doubleValue();
        double rightVal = Coercions.coerceToPrimitiveNumber(right, Double.class).doubleValue();

        // Double division raises no exception on a zero divisor. For example, operands 7 and 2
        // become 7.0 and 2.0, giving 3.5.
        double result = leftVal / rightVal;

        Number returnVal;
        try {
            returnVal = PrimitiveObjects.getDouble(result);
        } catch (Exception ex) {
            SojaLog.log(SojaLevel.FINE, Constants.getMsg(Constants.ARITH_ERROR,
                getOperatorSymbol(), "" + leftVal, "" + rightVal));
            returnVal = PrimitiveObjects.getInteger(0);
        }

        return returnVal;
    }
}
