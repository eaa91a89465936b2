/*
 * Resolves a variable name against a context object. A Map is looked up with the name as key, and
 * any other object is read through its public no-argument getter. A null context yields null.
 */
package soja.lang.el;

import java.util.Map;

import soja.base.StringUtils;

public class ELVariableResolver implements VariableResolver {

    public Object resolveVariable(String name, Object context) throws ELException {
        Object ret = null;
        if (context != null) {
            if (context instanceof Map) {
                ret = ((Map)context).get(name);
            } else {
                // Read the attribute through its getter via reflection.
                String funcName = "get" + StringUtils.toUpperCase(name.substring(0, 1)) + name.substring(1);
                try {
                    ret = context.getClass().getMethod(funcName, null).invoke(context, null);
                } catch (Exception ex) {
                    // Any failure, such as no matching getter, is rethrown as an unchecked
                    // RuntimeException rather than an ELException.
                    throw new RuntimeException(ex);
                }
            }
        }
        return ret;
    }

}
