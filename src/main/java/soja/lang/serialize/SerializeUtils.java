package soja.lang.serialize;

import java.math.BigDecimal;

import soja.base.StringUtils;

/**
 * 对于Object编码、解码
 */
public class SerializeUtils {
	
	/**
	 * 对于Object对象, 编码
	 * @param object 需要编码的对象
	 * @return String对象
	 */
	public static String code(Object object) {
		// Strings pass through unchanged. Other objects get a class prefix, for example Integer 5
		// becomes "java.lang.Integer@5".
		if( object == null ) return null;

		if( object instanceof String ) {
			return (String)object;
		}
		else if( object instanceof BigDecimal ) {
			// Goes through double, so precision beyond a double is lost. There is no class prefix,
			// so decode gives this value back as a String.
			return String.valueOf(((BigDecimal)object).doubleValue());
		}

		return object.getClass().getName() + "@" + object;
	}

	/**
	 * 解码, 将编码字符串, 转换为Object
	 * @param object 编码对象
	 * @return Object对象
	 */
	public static Object decode(String object) {
		if( object == null ) {
			object = null;
			return null;
		}

		// Only the listed wrapper names, short or fully qualified, are converted. Any other text
		// comes back as the input string. Bad number text throws
		// NumberFormatException.
		if( StringUtils.contains(object, "@") ) {
			String className = StringUtils.before(object, "@");
			String data = StringUtils.after(object, "@");

			if( StringUtils.equals(className, "Double") || StringUtils.equals(className, "java.lang.Double") ) {
				return Double.valueOf(data);
			}
			else if( StringUtils.equals(className, "Integer") || StringUtils.equals(className, "java.lang.Integer") ) {
				return new Integer(Integer.parseInt(data));
			}
			else if( StringUtils.equals(className, "Long") || StringUtils.equals(className, "java.lang.Long") ) {
				return Long.valueOf(data);
			}
			else if( StringUtils.equals(className, "Short") || StringUtils.equals(className, "java.lang.Short") ) {
				return new Short(Short.parseShort(data));
			}
			else if( StringUtils.equals(className, "Byte") || StringUtils.equals(className, "java.lang.Byte") ) {
				return new Byte(Byte.parseByte(data));
			}
			else if( StringUtils.equals(className, "BigDecimal") || StringUtils.equals(className, "java.math.BigDecimal") ) {
				return BigDecimal.valueOf(Double.parseDouble(data));
			}
		}

		return object;
	}

}
