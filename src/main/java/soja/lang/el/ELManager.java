package soja.lang.el;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import soja.base.StringUtils;

/**
 * Static entry point for evaluating expressions. The evaluator instance is
 * loaded by class name and cached, and the maps of functions built from
 * function sources are cached by the source's class name.
 */
public class ELManager {
    /**
     * The fully qualified class name of the {@link ExpressionEvaluator}
     * implementation.
     */
    public static final String EVALUATOR_CLASS =
            "soja.lang.el.Evaluator";

    /**
     * Storage for loaded ExpressionEvaluators.
     */
    private static HashMap nameMap = new HashMap();

    /**
     * Storage for formatted functions.
     */
    private static HashMap mapFunctions = new HashMap();

    /**
     * Evaluates an expression string based on the default implementation of
     * the <code>ExpressionEvaluator</code> class for this package
     *
     * @param expression  The expression string to evaluate
     * @param expectedType The resulting type of the evaluate method
     */
    public static Object evaluate(String expression, Class expectedType)
            throws ELException {
        return evaluate(expression, null, expectedType, null);
    }

    /**
     * Evaluates an expression string against the given context object using
     * the default implementation of <code>ExpressionEvaluator</code> for this package.
     *
     * @param expression  The expression string to evaluate
     * @param vResolver  The context object used to resolve variables
     * @param expectedType The resulting type of the evaluate method
     */
    public static Object evaluate(
            String expression, Object vResolver, Class expectedType)
            throws ELException {
        return evaluate(expression, vResolver, expectedType, null);
    }

    /**
     * Evaluates an expression string against the given context object with
     * the functions taken from <code>fn</code>.
     * <br>
     * If fn is null, the static methods of <code>StringUtils</code> are used.
     * If fn is a Class, its function map is taken from the cache by the class
     * name, and built and cached if absent. Any other source (a Map, a Method,
     * a Collection) has its function map built on each call.
     *
     * @param expression  The expression string to evaluate
     * @param vrs  The context object used to resolve variables
     * @param expectedType The resulting type of the evaluate method
     * @param fn The object which containes the functions.
     */
    public static Object evaluate(
            String expression, Object vrs, Class expectedType, Object fn)
            throws ELException {
        ExpressionEvaluator ee =
                getEvaluatorByName(EVALUATOR_CLASS);
        Map functions = null;
        String fn_key = null;
        // With no function source, the public static methods of StringUtils are offered under the
        // "fn" prefix.
        if (fn == null) {
            fn = StringUtils.class;
        }
        // Only a Class is cached, keyed by its own name; the function map of any other source is
        // rebuilt on every call.
        if (fn instanceof Class) {
            fn_key = ((Class)fn).getName();
        }

        if (fn_key != null) {
            synchronized (mapFunctions) {
                functions = (Map)mapFunctions.get(fn_key);
            }
        }
        if (functions == null) {
            // Every source is formatted under the "fn" prefix unless it is a Map, whose keys
            // supply their own prefixes.
            functions = formatMethod("fn", fn);
            if (fn_key != null) {
                synchronized (mapFunctions) {
                    mapFunctions.put(fn_key, functions);
                }
            }
        }
        return ee.evaluate(expression, vrs, expectedType, functions);
    }

    /**
     * Return the ExpressionEvaluator based on the class identified by
     * the name string. The object is cached so that lookup only happens once.
     *
     * @param name The class name of the ExpressionEvaluator
     * @return An ExpressionEvaluator object
     * @throws ELException If the ExpressionEvaluator couldn't be found
     */
    public static ExpressionEvaluator getEvaluatorByName(String name)
            throws ELException {
        // The first lookup also holds the lock. The lookup is repeated inside the lock so that only one
        // instance per class name is ever created and cached.
        Object o;
        synchronized (nameMap) {
            o = nameMap.get(name);
        }
        if (o != null) {
            return (ExpressionEvaluator) o;
        }
        try {
            synchronized(nameMap) {
                o = nameMap.get(name);
                if (o != null) {
                    return (ExpressionEvaluator) o;
                }
                ExpressionEvaluator ee = (ExpressionEvaluator)
                        Class.forName(name).newInstance();
                nameMap.put(name, ee);
                return ee;
            }
        } catch (ClassCastException ex) {
            throw new ELException("invalid ExpressionEvaluator: " + ex.toString(), ex);
        } catch (ClassNotFoundException ex) {
            throw new ELException("couldn't find ExpressionEvaluator: " + ex.toString(), ex);
        } catch (IllegalAccessException ex) {
            throw new ELException("couldn't access ExpressionEvaluator: " + ex.toString(), ex);
        } catch (InstantiationException ex) {
            throw new ELException("couldn't instantiate ExpressionEvaluator: " + ex.toString(), ex);
        }
    }

    /**
     * Create a map that use specified prefix as the namespace to format the
     * functions. Overloaded methods with the same name are stored as a List.
     * The functionInfo could be four kinds of object: Method, functionClass,
     * Collection, the Map. <ul>
     * <li>If it is a Method instance, it will use the Method's name to
     * put into the map that use the prefix as the namespace</li>
     * <li>If it is a Class instance, all of its public static methods are
     * put into the map under the prefix</li>
     * <li>If it is a Collection(List), it will process every elements in it</li>
     * <li>If it is a Map, the key should be the prefix; the value could be
     * Method, functionClass, Collection or Map, any other will be ignored.
     * </li>
     * </ul>
     * @param prefix String, used to access the functions. For example, a prefix
     *               "str" may associate a function valueOf to a map key str:valueOf,
     *               when evaluating expressions, str:valueOf will find the method
     * @param functionInfo Object, methods container, as stated above
     * @return Map, which maps the functions
     */
    public static Map formatMethod(String prefix, Object functionInfo) {
        Map ret = new HashMap();
        if (functionInfo instanceof Method) {
            addToMap(ret, prefix, (Method)functionInfo);
        } else if (functionInfo instanceof Class) {
            Map sub = new HashMap();
            try {
                // getMethods returns only public methods, including inherited ones, so non-public
                // static methods are never exposed.
                Method[] methods = ((Class)functionInfo).getMethods();
                for (int i=0; i<methods.length; i++) {
                    // Only static methods will be recognized.
                    if (Modifier.isStatic(methods[i].getModifiers())) {
                        addToMap(sub, prefix, methods[i]);
                    }
                }
            } catch (Exception ex) {
            }
            // ret is still empty at this point, so the collected methods simply become the result.
            if (ret.isEmpty()) {
                ret = sub;
            } else {
                ret.putAll(sub);
            }
        } else if (functionInfo instanceof Collection) {
            for (Iterator fIter = ((Collection) functionInfo).iterator(); fIter.hasNext();) {
                // All elements share one prefix. When two elements yield the same key, the later
                // one replaces the earlier one rather than being merged into an overload list.
                ret.putAll(formatMethod(prefix, fIter.next()));
            }
        } else if (functionInfo instanceof Map) {
            for (Iterator fIter = ((Map)functionInfo).keySet().iterator(); fIter.hasNext();) {
                // Keys must be Strings, or the cast fails. A value of any type not handled above
                // produces an empty map and adds nothing.
                String pf = (String) fIter.next();
                ret.putAll(formatMethod(pf, ((Map)functionInfo).get(pf)));
            }
        }
        return ret;
    }

    /**
     * Put a method into a map with the namespace, the key in the map is used to associate the method.
     * @param functions Map
     * @param prefix String
     * @param method Method
     * @return Map
     */
    private static Map addToMap(Map functions, String prefix, Method method) {
        String p = prefix;
        // An empty prefix gives a key with no colon. For example, method "trim" becomes "trim",
        // while prefix "fn" gives "fn:trim".
        if (!StringUtils.isEmpty(p)) {
            p += ":";
        }
        // A second method with the same key turns the entry into a List of both, and further
        // overloads are appended in the order they arrive. A new list is built each time.
        if (functions.containsKey(p + method.getName())) {
            Object o = functions.get(p + method.getName());
            List list = new LinkedList();
            if (o instanceof Method) {
                list.add(o);
            } else if (o instanceof List) {
                list.addAll((List) o);
            }
            list.add(method);
            functions.put(p + method.getName(), list);
        } else {
            functions.put(p + method.getName(), method);
        }
        return functions;
    }
}
