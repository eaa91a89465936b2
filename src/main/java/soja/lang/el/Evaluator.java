/*
 * Wraps one ELEvaluator, held in a static field and so shared by all instances, behind the
 * ExpressionEvaluator methods. validate and parseAndRender both report an ELException as a message
 * built from Constants.ATTRIBUTE_PARSE_EXCEPTION with the expression text and the cause's message.
 * The shorter evaluate overload forwards to the full one with the default prefix "fn".
 */
package soja.lang.el;

import java.text.MessageFormat;
import java.util.Map;

/**
 * This class provides access to the expression evaluator through a single
 * shared static instance.
 */
public class Evaluator implements ExpressionEvaluator {
	
	/**
	 * Built once when the class loads, so every instance and both static methods use this same
	 * evaluator.
	 */
	static ELEvaluator sEvaluator = new ELEvaluator( new ELVariableResolver() );

	/**
	 * @param pAttributeValue
	 * @return the parse error message, or null if the expression is valid
	 */
	public String validate(String pAttributeValue) {
		// Stays null when parsing succeeds, which is how callers tell a valid expression.
		String error = null;

		try {
			sEvaluator.parseExpressionString(pAttributeValue);
		}
		catch (ELException exc) {
			error = MessageFormat.format(Constants.ATTRIBUTE_PARSE_EXCEPTION, new Object[] { "" + pAttributeValue, exc.getMessage() });
		}

		return error;
	}

	public Object evaluate(String pAttributeValue, Class pExpectedType, Object pVariableResolver, Map pFunctions, String pDefaultPrefix) throws ELException {
		return sEvaluator.evaluate(pAttributeValue, pExpectedType, pVariableResolver, pFunctions, pDefaultPrefix);
	}
	
	public Object evaluate(String pAttributeValue, Object pContext, Class pExpectedType, Map pFunctions) throws ELException {
		// The context object is passed into the variable-resolver slot of the full overload.
		return evaluate(pAttributeValue, pExpectedType, pContext, pFunctions, "fn");
	}
	
    public static boolean startswith(String st, String sub){
        return st.startsWith(sub);
    }

	public static String parseAndRender(String pAttributeValue) throws Exception {
		try{
			return sEvaluator.parseAndRender(pAttributeValue);
		}catch( ELException exc) {
			// Only the ELException's message is carried over; the original exception is not
			// attached as the cause.
			throw new Exception(MessageFormat.format(Constants.ATTRIBUTE_PARSE_EXCEPTION, new Object[] { "" + pAttributeValue, exc.getMessage() }));
		} 		
	}
          
}
