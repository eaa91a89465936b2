/*
 * Evaluates expressions through a shared commons-el evaluator. Each evaluate call wraps two
 * adapters around its arguments: variables are looked up through this object's VariableResolver
 * against the given context, and functions come from the functions map. When the map holds a List
 * of overloads, the mapper parses the same expression once to count each call's arguments and
 * picks the method with that parameter count. Every commons-el ELException is rethrown as this
 * package's ELException with the original kept as the cause.
 */
package soja.lang.el;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.el.FunctionMapper;

import org.apache.commons.el.ArraySuffix;
import org.apache.commons.el.BinaryOperatorExpression;
import org.apache.commons.el.ComplexValue;
import org.apache.commons.el.ConditionalExpression;
import org.apache.commons.el.ExpressionEvaluatorImpl;
import org.apache.commons.el.ExpressionString;
import org.apache.commons.el.FunctionInvocation;
import org.apache.commons.el.UnaryOperatorExpression;

/**
 * JSP 2.0 表达式的解析与求值, 由 commons-el 完成; 变量由 VariableResolver 从上下文对象中取得,
 * 函数从 "前缀:名称" 的函数表中取得 (没有前缀的用缺省前缀), 同名的多个函数按参数个数选择.
 */
public class ELEvaluator {
	/**
	 * One evaluator is shared by all instances; each evaluate call brings its own resolver and
	 * mapper.
	 */
	private static final ExpressionEvaluatorImpl evaluator = new ExpressionEvaluatorImpl();

	private final VariableResolver resolver;

	public ELEvaluator(VariableResolver resolver) {
		this.resolver = resolver;
	}

	public Object parseExpressionString(String expression) throws ELException {
		try {
			return evaluator.parseExpressionString(expression);
		} catch (javax.servlet.jsp.el.ELException e) {
			throw new ELException(e.getMessage(), e);
		}
	}

	public String parseAndRender(String expression) throws ELException {
		try {
			return evaluator.parseAndRender(expression);
		} catch (javax.servlet.jsp.el.ELException e) {
			throw new ELException(e.getMessage(), e);
		}
	}

	public Object evaluate(final String expression, Class expectedType, final Object context,
			final Map functions, final String defaultPrefix) throws ELException {
		// The adapter passes the context of this call to the resolver and turns this package's
		// ELException back into the JSP one that commons-el expects.
		javax.servlet.jsp.el.VariableResolver variables = new javax.servlet.jsp.el.VariableResolver() {
			public Object resolveVariable(String name) throws javax.servlet.jsp.el.ELException {
				try {
					return resolver.resolveVariable(name, context);
				} catch (ELException e) {
					throw new javax.servlet.jsp.el.ELException(e.getMessage(), e);
				}
			}
		};
		FunctionMapper mapper = new FunctionMapper() {
			// Filled lazily, at most once per evaluate call, and only when an overloaded function
			// is looked up.
			private Map argCounts = null;

			public Method resolveFunction(String prefix, String localName) {
				// The key for argCounts is the name as written in the expression: localName alone,
				// or prefix:localName. The default prefix is not added here.
				String name = (prefix == null || prefix.length() == 0) ? localName : prefix + ":" + localName;
				// The table key always has a prefix. With defaultPrefix "f", the call len(x) is
				// looked up as "f:len". A null table or a missing key makes the mapper return
				// null.
				Object function = (functions == null) ? null
						: functions.get((prefix == null || prefix.length() == 0 ? defaultPrefix : prefix) + ":" + localName);
				if (function instanceof List) {
					if (argCounts == null) {
						argCounts = new HashMap();
						try {
							// A parse failure is ignored. argCounts then stays empty, count is
							// null and the first overload is used.
							countArguments(evaluator.parseExpressionString(expression), argCounts);
						} catch (javax.servlet.jsp.el.ELException e) {
						}
					}
					Integer count = (Integer) argCounts.get(name);
					for (Iterator it = ((List) function).iterator(); it.hasNext();) {
						Method method = (Method) it.next();
						// Example: for overloads [m(a), m(a,b)] and ${f:m(1,2)}, the count is 2
						// and the two-parameter method is returned.
						if (count != null && method.getParameterTypes().length == count.intValue())
							return method;
					}
					// No parameter count matched, so the first overload is the fallback.
					function = ((List) function).get(0);
				}
				return (Method) function;
			}
		};
		try {
			return evaluator.evaluate(expression, expectedType, variables, mapper);
		} catch (javax.servlet.jsp.el.ELException e) {
			throw new ELException(e.getMessage(), e);
		}
	}

	/**
	 * 记下表达式中每个函数调用的参数个数 (同名的以第一次出现的为准)
	 */
	private static void countArguments(Object node, Map argCounts) {
		// Walks the parse tree by node type. Node types not listed, such as literals, end the
		// walk.
		if (node instanceof ExpressionString) {
			Object[] elements = ((ExpressionString) node).getElements();
			for (int i = 0; i < elements.length; i++)
				countArguments(elements[i], argCounts);
		} else if (node instanceof FunctionInvocation) {
			FunctionInvocation invocation = (FunctionInvocation) node;
			// The first call of a name fixes its count. In ${f:m(1) + f:m(1,2)}, m is recorded as
			// 1, so the mapper returns the one-argument overload for both calls.
			if (!argCounts.containsKey(invocation.getFunctionName()))
				argCounts.put(invocation.getFunctionName(), Integer.valueOf(invocation.getArgumentList().size()));
			// The arguments are walked too, so nested calls are counted.
			countArguments(invocation.getArgumentList(), argCounts);
		} else if (node instanceof BinaryOperatorExpression) {
			// A binary expression holds its first operand on its own and the rest as a list.
			countArguments(((BinaryOperatorExpression) node).getExpression(), argCounts);
			countArguments(((BinaryOperatorExpression) node).getExpressions(), argCounts);
		} else if (node instanceof UnaryOperatorExpression) {
			countArguments(((UnaryOperatorExpression) node).getExpression(), argCounts);
		} else if (node instanceof ConditionalExpression) {
			countArguments(((ConditionalExpression) node).getCondition(), argCounts);
			countArguments(((ConditionalExpression) node).getTrueBranch(), argCounts);
			countArguments(((ConditionalExpression) node).getFalseBranch(), argCounts);
		} else if (node instanceof ComplexValue) {
			// A value chain is its prefix plus suffixes, where only array indexes can hold further
			// calls.
			countArguments(((ComplexValue) node).getPrefix(), argCounts);
			countArguments(((ComplexValue) node).getSuffixes(), argCounts);
		} else if (node instanceof ArraySuffix) {
			countArguments(((ArraySuffix) node).getIndex(), argCounts);
		} else if (node instanceof List) {
			for (Iterator it = ((List) node).iterator(); it.hasNext();)
				countArguments(it.next(), argCounts);
		}
	}
}
