/*
 * Reads and writes values on maps, lists and beans by dotted key paths. Reads wrap the key as a
 * "${...}" expression through formatKey and pass it to ELManager.evaluate; the typed getValueFor*
 * helpers and the getELValue family are built on getValue. Writes go through setValue, which
 * splits the path and walks it with setValue1 over maps and setValue2 over beans by reflection.
 * bindProperties fills a bean from a map through its one-argument setters, converting text with
 * getTextValue.
 */
package soja.tools;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.StringUtils;
import soja.lang.el.ELException;
import soja.lang.el.ELManager;

public class ReflectUtils {

	/**
	 * A leading dot is dropped, so ".a.b" and "a.b" both evaluate as "${a.b}", and an ELException
	 * yields null. Calls made through an Object reference, such as those from getValueForInt,
	 * reach the Object overload instead, which keeps the dot and rethrows.
	 */
	public static Object getValue(Map srcMap, String keyName) {

		Object lo_Return = null;

		if (srcMap != null && keyName != null) {

			String ls_Temp = keyName;

			if (StringUtils.startsWith(keyName, ".")) {

				ls_Temp = StringUtils.substring(keyName, 1);
			}

			try {

				lo_Return = ELManager.evaluate(formatKey(ls_Temp), srcMap, Object.class);

			} catch (ELException e) {
			}
		}

		return lo_Return;
	}

	/**
	 * Index keys such as "[0].name" cannot stand alone as an expression, so the list is put in a
	 * one-entry map under "temp" and evaluated as "${temp[0].name}". Other keys use the list
	 * itself as the root, and evaluation errors yield null.
	 */
	public static Object getValue(List srcList, String keyName) {

		Object lo_Return = null;

		if (srcList != null && keyName != null) {

			try {

				if (StringUtils.startsWith(keyName, "[")) {

					Map lm_Temp = new HashMap();
					lm_Temp.put("temp", srcList);

					lo_Return = ELManager.evaluate(formatKey("temp" + keyName), lm_Temp, Object.class);

				} else {

					lo_Return = ELManager.evaluate(formatKey(keyName), srcList, Object.class);
				}

			} catch (ELException e) {
			}
		}

		return lo_Return;
	}

	/**
	 * Lists go to the List overload, where errors yield null. For every other root an ELException
	 * is rethrown inside a RuntimeException, and a null object or key returns null.
	 */
	public static Object getValue(Object object, String keyName) {

		Object lo_Return = null;

		try {

			if (object != null && keyName != null) {

				if (object instanceof List) {

					lo_Return = getValue((List) object, keyName);

				} else {

					lo_Return = ELManager.evaluate(formatKey(keyName), object, Object.class);
				}
			}

		} catch (ELException e) {
			
			throw new RuntimeException(e);
		}

		return lo_Return;
	}
	
	/**
	 * Lists still go to the List overload, which evaluates without the functions.
	 */
	public static Object getValue(Object functions, Object object, String keyName){
		
		Object lo_Return = null;

		try {

			if (object != null && keyName != null) {

				if (object instanceof List) {

					lo_Return = getValue((List) object, keyName);

				} else {

					lo_Return = ELManager.evaluate(formatKey(keyName), object, Object.class, functions);
				}
			}

		} catch (ELException e) {
			
			throw new RuntimeException(e);
		}

		return lo_Return;
	}

	public static int getValueForInt(Map srcMap, String keyName) {

		return getValueForInt((Object) srcMap, keyName, 0);
	}

	public static int getValueForInt(Map srcMap, String keyName,
			int defaultValue) {

		return getValueForInt((Object) srcMap, keyName, defaultValue);
	}

	public static int getValueForInt(Object object, String keyName) {

		return getValueForInt(object, keyName, 0);
	}

	/**
	 * Only an Integer result replaces the default: null or any other type, Long included, fails
	 * the cast and is swallowed. Exceptions from getValue are raised before the try and propagate.
	 */
	public static int getValueForInt(Object object, String keyName,
			int defaultValue) {

		Object lo_Value = getValue(object, keyName);

		try {

			defaultValue = ((Integer) lo_Value).intValue();

		} catch (Exception e1) {
		}

		return defaultValue;
	}

	public static String getValueForString(Map srcMap, String keyName) {

		return getValueForString((Object) srcMap, keyName, (String) null);
	}

	public static String getValueForString(Map srcMap, String keyName,
			String defaultValue) {

		return getValueForString((Object) srcMap, keyName, defaultValue);
	}

	public static String getValueForString(Object srcMap, String keyName) {

		return getValueForString(srcMap, keyName, null);
	}

	public static String getValueForString(Object srcMap, String keyName, String defaultValue) {
		
		return getValueForString(null, srcMap, keyName, defaultValue);
	}
	
	/**
	 * A String is returned as is, a String[] gives its first element and any other value gives its
	 * toString(). A null result keeps defaultValue.
	 */
	public static String getValueForString(Object functions, Object srcMap, String keyName, String defaultValue) {

		Object lo_Value = getValue(functions, srcMap, keyName);

		String ls_Return = defaultValue;
		if (lo_Value != null) {

			if (lo_Value instanceof String) {

				ls_Return = (String) lo_Value;

			} else if (lo_Value instanceof String[]) {

				ls_Return = ((String[]) lo_Value)[0];

			} else {

				try {

					ls_Return = lo_Value.toString();

				} catch (Exception e) {
					
					throw new RuntimeException(e);
				}
			}
		}

		return ls_Return;
	}

	public static Object getELValue(Map srcMap, String str) {

		return getELValue((Object) srcMap, str);
	}

	/**
	 * A string that is exactly one placeholder, such as "${a.b}", returns the raw typed value.
	 * Anything else, such as "x${a}" or "${a}${b}", is filled in as a template and gives a String.
	 */
	public static Object getELValue(Object srcObject, String str) {

		Object lo_Return = null;

		if (StringUtils.startsWith(str, "${")
				&& StringUtils.endsWith(str, "}")
				&& StringUtils.indexOf(StringUtils.substring(str, 3), "${") < 0) {

			String ls_Name = StringUtils.substring(str, 2,
					StringUtils.length(str) - 1);

			lo_Return = getValue(srcObject, ls_Name);

		} else {

			lo_Return = (Object) getELValueForString(srcObject, str);
		}

		return lo_Return;
	}

	public static Object getELValue(Object functions, Object srcObject, String str) {

		Object lo_Return = null;

		if (StringUtils.startsWith(str, "${")
				&& StringUtils.endsWith(str, "}")
				&& StringUtils.indexOf(StringUtils.substring(str, 3), "${") < 0) {

			String ls_Name = StringUtils.substring(str, 2,
					StringUtils.length(str) - 1);

			lo_Return = getValue(functions, srcObject, ls_Name);

		} else {

			lo_Return = (Object) getELValueForString(functions, srcObject, str);
		}

		return lo_Return;
	}
	
	public static String getELValueForString(Map srcMap, String str) {

		return getELValueForString((Object) srcMap, str);
	}

	/**
	 * Each "${...}" is resolved in turn, left to right, with null becoming empty text. Values are
	 * put in as they are, so text in them that looks like a placeholder stays.
	 */
	public static String getELValueForString(Object srcMap, String str) {

		return getELValueForString(null, srcMap, str);
	}

	/**
	 * Same as the two-argument form, with functions passed to the evaluator. Unresolved names
	 * become empty text.
	 */
	public static String getELValueForString(Object functions, Object srcMap, String str) {

		String ls_ParamName = null;
		String ls_ParamValue = null;
		String ls_FullName = null;
		StringBuffer lsb_Result = new StringBuffer();

		while (true) {

			// Each pass takes the name that substringBySperator returns for the "${" and "}"
			// markers in the text not yet consumed. An empty or null name ends the loop.
			ls_ParamName = StringUtils.substringBySperator(str, "${", "}");
			
			if (StringUtils.isEmpty(ls_ParamName)) {
				
				break;
			}

			ls_ParamValue = StringUtils
					.nullToString(getValueForString(functions, srcMap, ls_ParamName, ""));

			ls_FullName = "${" + ls_ParamName + "}";

			// The prefix and value are appended, and only the text after the placeholder is
			// scanned again, so the scan moves forward by one placeholder per pass.
			lsb_Result.append(StringUtils.before(str, ls_FullName)).append(ls_ParamValue);
			str = StringUtils.after(str, ls_FullName);
		}

		return str == null ? null : lsb_Result.append(str).toString();
	}

	/**
	 * The pieces are copied into an ArrayList because setValue1 and setValue2 consume them with
	 * remove(0), which the fixed-size Arrays.asList list would reject. A null object or key does
	 * nothing.
	 */
	public static void setValue(Object object, String keyName, Object value) {

		if (object != null && keyName != null) {

			String ls_Temp = keyName;

			if (StringUtils.startsWith(keyName, ".")) {

				ls_Temp = StringUtils.substring(keyName, 1);
			}

			List keys = new ArrayList();
			keys
					.addAll(Arrays.asList(StringUtils
							.split(ls_Temp, "\\.")));

			if (object instanceof Map) {

				setValue1((Map) object, null, keys, value);

			} else {

				setValue2(object, keys, value);
			}
		}
	}

	/**
	 * Setter "setUserName" reads map entry "userName". A value of the exact parameter class, or an
	 * instance of its wrapper (an Integer for an int), is passed directly, and a String is
	 * converted by getTextValue. Any other type, and any conversion or invocation failure, throws
	 * a RuntimeException. Null or absent values leave the setter uncalled.
	 */
	public static void bindProperties(Object bean, Map properties) {

		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {

			Method m = methods[i];
			String methodName = m.getName();
			Class[] paramTypes = m.getParameterTypes();

			// 选择符合规则的方法:
			// 名称以 "set" 开头, 只有一个参数
			if (!(methodName.startsWith("set") && paramTypes.length == 1))
				continue;

			String propertyName = methodName.substring(3, 4).toLowerCase()
					+ methodName.substring(4);

			Object propertyValue = properties.get(propertyName);
			Class propertyType = paramTypes[0];

			// 当属性名与方法的参数类型符合, 并且属性值不为空, 执行动态方法.
			if (propertyValue != null && propertyType != null) {

				Object[] param = null;

				if (propertyType == propertyValue.getClass()
						|| wrapperOf(propertyType).isInstance(propertyValue)) {

					param = new Object[] { propertyValue };

				} else {

					// 将 String 转换为对应基本类型的对象
					if (propertyValue.getClass() == String.class) {

						try {

							Object o = getTextValue(propertyType, (String) propertyValue);
							param = new Object[] { o };

						} catch (Exception e) {
						
							throw new RuntimeException(e);
						}

					} else {

						throw new RuntimeException(
								"ReflectUtils: 绑定属性失败. 属性类型 "
										+ propertyValue.getClass());
					}
				}

				if (param != null) {

					try {

						m.invoke(bean, param);

					} catch (Exception e) {
						
						throw new RuntimeException(e);
					}
				}
			}
		}
	}				

	/**
	 * Maps a primitive to its wrapper class so that isInstance can match boxed values. Other
	 * classes are returned unchanged.
	 */
	private static Class wrapperOf(Class type) {

		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		if (type == boolean.class) return Boolean.class;
		return type;
	}

	/**
	 * A key containing "${" anywhere is returned untouched. Otherwise the missing markers are
	 * added, so "a.b" and "a.b}" both become "${a.b}".
	 */
	private static String formatKey(String key) {

		if(key != null && !StringUtils.contains(key, "${")){
			
			if (!StringUtils.startsWith(key, "${")){
				key = "${" + key;
			}
			if (!StringUtils.endsWith(key, "}")){
				key = key + "}";
			}
		}
		
		return key;
	}
	
	/**
	 * Consumes the head key and puts the value under it when it is the last key. When keys remain,
	 * a Map child recurses and another non-null, non-collection child goes to setValue2. A null or
	 * Collection child turns the rest of the path into one flat key: keys [a, b, c] with no "a"
	 * entry store the value under "a.b.c" in this map.
	 */
	private static void setValue1(Map srcMap, // 来源 Map 对象
			Object lastKey, // 前次迭代的键名称
			List splitedKey, // 剩下的分解键列表
			Object value) {

		Object tmpKey = splitedKey.remove(0);
		Object tmpObj = srcMap.get(tmpKey);

		if (splitedKey.size() > 0) {

			if (tmpObj == null || tmpObj instanceof Collection) {

				String ls_FullKey = "";

				if (tmpKey != null) {
					ls_FullKey = tmpKey.toString();
				}

				for (Iterator iKey = splitedKey.iterator(); iKey.hasNext();) {

					if (!StringUtils.isEmpty(ls_FullKey)) {
						ls_FullKey += ".";
					}

					ls_FullKey += iKey.next().toString();
				}

				srcMap.put(ls_FullKey, value);

			} else if (tmpObj instanceof Map) {

				setValue1((Map) tmpObj, tmpKey, splitedKey, value);

			} else {

				setValue2(tmpObj, splitedKey, value);
			}

		} else if (splitedKey.size() == 0) {

			srcMap.put(tmpKey, value);
		}
	}

	/**
	 * At the last key, the first public one-argument method of that setter name is invoked, and
	 * NoSuchMethodException is raised if there is none. Earlier keys call the no-argument getter
	 * and continue into its result. A null result ends the walk without writing, and failures
	 * surface as RuntimeException.
	 */
	private static void setValue2(Object srcObj, // 来源 Bean 对象
			List splitedKey, // 剩下的分解键列表
			Object value) {

		String name = (String) splitedKey.remove(0);

		// The last key is written through its one-argument setter, the keys before it are read
		// through their getters.
		String methodName = (splitedKey.isEmpty() ? "set" : "get")
				+ StringUtils.toUpperCase(name.substring(0, 1))
				+ name.substring(1);

		try {

			if (splitedKey.isEmpty()) {

				Method[] methods = srcObj.getClass().getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == 1) {
						methods[i].invoke(srcObj, new Object[] { value });
						return;
					}
				}
				throw new NoSuchMethodException(methodName);
			}

			Object tmpObj = srcObj.getClass().getMethod(methodName)
					.invoke(srcObj);

			if (splitedKey.size() > 0 && tmpObj != null) {

				if (tmpObj instanceof Map) { // 属性值为 Map 类型时

					setValue1((Map) tmpObj, null, splitedKey, value);

				} else {

					setValue2(tmpObj, splitedKey, value);
				}
			}

		} catch (Exception e) {
			
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null for types not listed, and parse errors propagate, such as NumberFormatException
	 * for "abc" as an int. A char takes only the first character, and Boolean is true only for
	 * "true" in any case.
	 */
	private static Object getTextValue(Class type, String text)
			throws NumberFormatException, IllegalArgumentException {

		Object o = null;

		if (type == Integer.class || type == int.class)
			o = new Integer(Integer.parseInt(text));

		else if (type == Double.class || type == double.class)
			o = new Double(Double.parseDouble(text));

		else if (type == Float.class || type == float.class)
			o = new Float(Float.parseFloat(text));

		else if (type == Short.class || type == short.class)
			o = new Short(Short.parseShort(text));

		else if (type == Long.class || type == long.class)
			o = new Long(Long.parseLong(text));

		else if (type == Character.class || type == char.class)
			o = new Character(text.charAt(0));

		else if (type == Boolean.class || type == boolean.class)
			o = new Boolean(text);

		else if (type == Timestamp.class)
			o = Timestamp.valueOf(text);

		else if (type == Date.class)
			o = Date.valueOf(text);

		else if (type == String.class)
			o = text;

		else if (type == BigDecimal.class)
			o = new BigDecimal(text);

		return o;
	}

}
