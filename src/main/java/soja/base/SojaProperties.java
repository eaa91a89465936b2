package soja.base;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import soja.log.InnerLoggerManager;

/**
 * <p>
 * Title: 配置文件工具类：包括配置文件的读取与设置
 * </p>
 *
 * <p>
 * Description: 对各种格式的配置文件的读取、设置、保存等操作提供统一的操作接口。包括：XML.
 * </p>
 *
 */
public final class SojaProperties {
	private SojaProperties() {
	}

	/**
	 * Key-value string consulted on every read and write. Its "propertiesFromFile" flag chooses
	 * between XML or text files under sojaHome and this string itself; when the flag is false,
	 * getProperty and setProperty only touch this string.
	 */
	private static String propertiesString = null;

	public static void setProperties(String properties) {
		propertiesString = properties;
	}

	private static final String SOJA_INIT_FILENAME = "/soja_init.properties";
	/**
	 * Built during class loading, before any getter can run. getSojaInit never returns null, so
	 * later getProperty calls on it need no null check.
	 */
	private static Properties initProperties = getSojaInit(SOJA_INIT_FILENAME);
	private static String sojaHome = null;
	private static String sojaRoot = null;
	/**
	 * Captured once when the class is loaded and returned by getStartTime.
	 */
	static Date startTime = DateUtils.getTodayForUtilDate();

	/**
	 * 设置 Soja 的根目录, 这是能绝对路径的起始目录
	 * 
	 * @param sojaRoot
	 *            绝对路径的起始目录, 通常是项目的根目录
	 */
	public static void setSojaRoot(String sojaRoot) {
		// Same trailing-separator rule as setSojaHome; null clears the root, so getSojaRoot
		// derives it again.
		String newSojaRoot = sojaRoot;
		if (newSojaRoot != null)
			if (!StringUtils.endsWith(newSojaRoot, "\\") && !StringUtils.endsWith(newSojaRoot, "/"))
				newSojaRoot += "/";
		SojaProperties.sojaRoot = newSojaRoot;
	}

	/**
	 * 得到 Soja 的根目录, 这是能绝对路径的起始目录
	 * 
	 * @return 绝对路径的起始目录, 通常是项目的根目录
	 */
	public static String getSojaRoot() {
		if (SojaProperties.sojaRoot == null) {
			// Unlike setSojaRoot, a value taken from soja_init.properties is used as written, with
			// no separator appended.
			String rootInInit = initProperties.getProperty("sojaRoot");
			if (!StringUtils.isEmpty(rootInInit))
				SojaProperties.sojaRoot = rootInInit;
			else
				SojaProperties.sojaRoot = getSojaHome() + "../../"; // /WEB-INF/classes/
		}
		return SojaProperties.sojaRoot;
	}

	/**
	 * 设置系统保存 setting 的根目录 (结尾自动补上 '/')
	 * 
	 * @param sojaHome
	 *            系统保存 setting 的根目录
	 */
	public static void setSojaHome(String sojaHome) {
		// A trailing separator is appended unless one is present: "C:/app" becomes "C:/app/". Null
		// stays null, so getSojaHome derives the value again.
		SojaProperties.sojaHome = (sojaHome != null) && !StringUtils.endsWith(sojaHome, "\\")
				&& !StringUtils.endsWith(sojaHome, "/") ? sojaHome + "/" : sojaHome;
	}

	/**
	 * 得到系统保存 setting 的根目录 (以 '/' 或 '\' 结尾)
	 * 
	 * @return 系统保存 setting 的根目录
	 */
	public static String getSojaHome() {
		if (SojaProperties.sojaHome == null) {
			if (StringUtils.toBoolean(StringUtils.getKeyValue(SojaProperties.propertiesString,
					"propertiesFromFile"))) {
				SojaProperties.sojaHome = initProperties.getProperty("sojaHome");
				if (SojaProperties.sojaHome == null)
					SojaProperties.sojaHome = System.getProperty("sojaHome");
				if (SojaProperties.sojaHome == null) {
					try {
						// Class.getResource returns null when nothing is found, so the chained
						// getPath throws NullPointerException; each catch below is the next way of
						// locating the home directory.
						SojaProperties.sojaHome = new SojaProperties().getClass().getResource(".")
								.getPath();
					} catch (final NullPointerException e1) {
						URL temp = SojaProperties.class.getClassLoader().getResource(
								SojaProperties.SOJA_INIT_FILENAME);
						if (temp != null) {
							SojaProperties.sojaHome = temp.getPath();
						}
						if (SojaProperties.sojaHome == null) {
							try {
								SojaProperties.sojaHome = new File(new SojaProperties()
										.getClass().getResource(SojaProperties.SOJA_INIT_FILENAME)
										.getPath()).getParentFile().getAbsolutePath()
										+ File.separator;
							} catch (final NullPointerException e2) {
								try {
									SojaProperties.sojaHome = new SojaProperties()
											.getClass()
											.getResource("/soja/base/SojaProperties.class")
											.getPath();
									// A class inside a jar gives a path such as
									// "file:/app/lib/soja.jar!/soja/base/SojaProperties.class";
									// cutting at "!" keeps "file:/app/lib/soja.jar", and the next
									// step cuts at the last "/" to leave "file:/app/lib".
									if (StringUtils.indexOf(SojaProperties.sojaHome, "!") >= 0) {
										SojaProperties.sojaHome = StringUtils
												.left(
														SojaProperties.sojaHome,
														StringUtils.indexOf(SojaProperties.sojaHome,
																"!"));
									}
									SojaProperties.sojaHome = StringUtils.left(
											SojaProperties.sojaHome,
											StringUtils.lastIndexOf(SojaProperties.sojaHome, "/"));
								} catch (final NullPointerException e3) {
									new InnerLoggerManager().log(SojaLevel.WARNING,
											"无法定位 sojaHome 的值!");
									SojaProperties.sojaHome = null;
								}
							}
						}
					}
					// Every located path is normalized here: the "/" before a drive letter
					// ("/C:/...") is dropped, and a path inside WEB-INF or classes is cut back so
					// that it ends at the classes directory rather than at this class's package.
					if (SojaProperties.sojaHome != null) {
						if (SojaProperties.sojaHome.startsWith("/") && SojaProperties.sojaHome.indexOf(":") == 2)
							SojaProperties.sojaHome = SojaProperties.sojaHome.substring(1);
						if (SojaProperties.sojaHome.indexOf("/WEB-INF/") >= 0) {
							SojaProperties.sojaHome = SojaProperties.sojaHome.substring(0, SojaProperties.sojaHome
									.indexOf("/WEB-INF/")
									+ "/WEB-INF/".length())
									+ "/classes/";
						} else if (SojaProperties.sojaHome.indexOf("\\WEB-INF\\") >= 0) {
							SojaProperties.sojaHome = SojaProperties.sojaHome.substring(0, SojaProperties.sojaHome
									.indexOf("\\WEB-INF\\")
									+ "\\WEB-INF\\".length())
									+ "/classes/";
						} else if (SojaProperties.sojaHome.indexOf("/classes/") >= 0) {
							SojaProperties.sojaHome = SojaProperties.sojaHome.substring(0,
									SojaProperties.sojaHome.indexOf("/classes/")
											+ "/classes/".length());
						}
					}
				}
			} else {
				SojaProperties.sojaHome = StringUtils.getKeyValue(SojaProperties.propertiesString,
						"sojaHome");
			}
			// A value from any of the branches above gets a trailing "/" (null stays null, as the
			// callers expect), then a "file:/" URL prefix is removed, so callers can join file
			// names directly.
			if (SojaProperties.sojaHome != null && !StringUtils.endsWith(SojaProperties.sojaHome, "/")
					&& !StringUtils.endsWith(SojaProperties.sojaHome, "\\"))
				SojaProperties.sojaHome = SojaProperties.sojaHome + "/";
			if (StringUtils.startsWith(SojaProperties.sojaHome, "file:/"))
				SojaProperties.sojaHome = StringUtils
						.substring(SojaProperties.sojaHome, "file:/".length());
		}
		return SojaProperties.sojaHome;
	}

	public static boolean isSojaHomeReadable() {
		return (new File(SojaProperties.getSojaHome())).canRead();
	}

	public static boolean isSojaHomeWritable() {
		return (new File(SojaProperties.getSojaHome())).canWrite();
	}

	/**
	 * 根据业务名称确定默认的配置文件路径
	 * 
	 * @param appName
	 *            业务名称, 如: "ADMIN"
	 * @return 配置文件路径, 如: sojaHome + ADMIN_CONFIG.XML
	 */
	public static String getSojaConfigFileName(String appName) {
		return getSojaConfigFileName(appName, null);
	}

	/**
	 * 根据业务名称,系统ID确定默认的配置文件路径
	 * 
	 * @param appName
	 *            业务名称, 如: "ADMIN"
	 * @param systemId
	 *            系统ID, 如: "FFH"
	 * @return 配置文件路径, 如: sojaHome + ADMIN_FFH_CONFIG.XML
	 */
	public static String getSojaConfigFileName(String appName, String systemId) {
		if (appName == null || getSojaHome() == null)
			return null;
		String section = appName;
		if (!StringUtils.isEmpty(systemId))
			section = section + "_" + systemId;
		String result = initProperties.getProperty(section);
		if (result == null)
			result = section + "_Config.xml";
		// The whole name is upper-cased, including a name mapped in soja_init.properties. For
		// appName "admin" and systemId "FFH" with no mapping, the result is sojaHome +
		// "ADMIN_FFH_CONFIG.XML".
		result = getSojaHome() + result.toUpperCase();
		return result;
	}

	/**
	 * 根据相对路径得到完整的文件路径
	 * 
	 * @param fileName
	 *            相对路径
	 */
	public static String getFileNameWithPath(String fileName) {
		String result = fileName;
		if (getSojaHome() != null) {
			// A name containing ":" (such as a drive letter or URL) is returned unchanged. A
			// leading "/" or "\" resolves against sojaRoot, any other name against sojaHome. A
			// name already carrying that prefix is not prefixed again, so expanding a full name
			// twice gives the same result (also for a name under an absolute sojaHome, which
			// starts with "/" where paths have no drive letter).
			if ((StringUtils.indexOf(fileName, ":") < 0)) {
				if (StringUtils.startsWith(fileName, "/") || StringUtils.startsWith(fileName, "\\")) {
					if (!StringUtils.startsWith(fileName, getSojaRoot())
							&& !StringUtils.startsWith(fileName, getSojaHome())) {
						result = getSojaRoot() + fileName;
					}
				} else {
					if (!StringUtils.startsWith(fileName, getSojaHome())) {
						result = getSojaHome() + fileName;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 *            相对路径
	 */
	public static boolean getFileExists(String fileName) {
		String fullFileName = SojaProperties.getFileNameWithPath(fileName);
		File temp = new File(fullFileName);
		return temp.exists();
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)，得到指定的配置项, 建议采用得到指定文件的方式获得最佳的性能。请通过此函数去理解soja
	 * setting中路径名称即可
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @return 对应的Element, 如果对应节点不存在，则为null
	 */

	public static Element getElement(String name) {
		String appName;
		String keyName = StringUtils.trim(name);
		// indexOf must be > 0, so a name that starts with "." is not split and is looked up in the
		// soja file with the dot kept.
		if (keyName.indexOf(".") > 0) {
			appName = keyName.substring(0, keyName.indexOf(".")).toLowerCase();
			keyName = keyName.substring(keyName.indexOf(".") + 1);
		} else {
			appName = "soja";
		}
		return getElement(getSojaConfigFileName(appName), keyName);
	}

	/**
	 * 根据配置文件的名称得到对应的根节点
	 * 
	 * @param fileName
	 *            配置文件 (含路径), 如: ADMINCONfIG.XML
	 * @return 配置文件的根节点
	 */
	public static Element getRootElement(String fileName) {
		Element result = null;
		if (getSojaHome() != null) {
			XMLParser parser = getXMLParser(fileName);
			if (parser != null)
				result = parser.getRootElement();
		}
		return result;
	}

	/**
	 * 根据配置文件的名称和指定的元素名称(路径名称) <br>
	 * 得到对应节点，建议采用本方式获得最佳的性能
	 * 
	 * @param fileName
	 *            相对路径, 如果不含路径，则默认保存到配置目录中
	 * @param name
	 *            元素名称(以 ’.’ 分隔表示多级路径)
	 * @return 对应的Element对象, 如果对应节点不存在，则为null
	 */
	public static Element getElement(String fileName, String name) {
		Element result = null;
		String keyName = name;
		if (getSojaHome() != null) {
			XMLParser parser = getXMLParser(fileName);
			if (parser != null) {
				result = parser.getElement(keyName);
			}
		}
		return result;
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)，得到指定的配置项, 建议采用得到指定文件的方式获得最佳的性能。请通过此函数去理解soja
	 * setting中路径名称即可
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @return 对应节点的值(包括子节点的值)，如果对应节点不存在，则为null
	 */
	public static String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)，得到指定的配置项, 建议采用得到指定文件的方式获得最佳的性能。请通过此函数去理解soja
	 * setting中路径名称即可
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @param defaultValue
	 *            缺省值,当name不存在时返回该值
	 * @return 对应节点的值(包括子节点的值)，如果对应节点不存在，则返回defaultValue
	 */
	public static String getProperty(String name, String defaultValue) {
		String systemId, localDir, fullFileName;
		String appName;
		String propertyName = StringUtils.trim(name);
		String result;

		// With a leading dot, each lookup tries a more specific name first and passes null as the
		// default; defaultValue is used only at the final "soja" step, so a miss at the first
		// steps never returns it early.
		if (StringUtils.startsWith(propertyName, ".")) { // .PROC.KEY || .KEY
			// 通过添加系统ID和地域ID来得到动态的结果，如：.KEY -> FFH_CA.KEY -> FFH.KEY ->
			// soja.KEY
			systemId = getSystemId();
			localDir = getLocalName();
			result = null;
			if (!StringUtils.isEmpty(systemId) && !StringUtils.isEmpty(localDir)) {
				result = getProperty(systemId + "_" + localDir + propertyName, null);
			}
			if (result == null) {
				if (!StringUtils.isEmpty(systemId))
					result = getProperty(systemId + propertyName, null);
			}
			if (result == null) {
				result = getProperty("soja" + propertyName, defaultValue);
			}
		} else {
			if (propertyName.indexOf(".") > 0) {
				appName = propertyName.substring(0, propertyName.indexOf(".")).toLowerCase();
				propertyName = propertyName.substring(propertyName.indexOf(".") + 1);
			} else {
				appName = "soja";
			}
			fullFileName = getLocalConfigFileName(appName, propertyName);
			result = getProperty(fullFileName, propertyName, null, defaultValue);
		}
		return result;
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)，得到指定的属性名称，属性值
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @return 参数名与参数值的键值对Map
	 */
	public static Map getProperties(String name) {
		String appName;
		String keyName = StringUtils.trim(name);
		if (keyName.indexOf(".") > 0) {
			appName = keyName.substring(0, keyName.indexOf(".")).toLowerCase();
			keyName = keyName.substring(keyName.indexOf(".") + 1);
		} else {
			appName = "soja";
		}
		String fullFileName = getLocalConfigFileName(appName, keyName);
		return getProperties(fullFileName, keyName);
	}

	/**
	 * 根据配置文件的名称和指定的元素名称(路径名称) <br>
	 * 得到对文件中符合条件的所有属性名称和对应属性值，建议采用本方式获得最佳的性能
	 * 
	 * @param fileName
	 *            相对路径, 如果不含路径，则默认保存到配置目录中
	 * @param name
	 *            元素名称(以 ’.’ 分隔表示多级路径)
	 * @return 属性名称和对应属性值
	 */
	public static Map getProperties(String fileName, String name) {
		Map result = null;
		String keyName = name;
		if (getSojaHome() != null) {
			XMLParser parser = getXMLParser(fileName);
			if (parser == null) {
				printErrMsg("配置文件: 读取 文件 " + fileName + " 的 " + name + " 错误(null)!");
			} else {
				result = parser.getProperties(keyName);
			}
		}
		return result;
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)以及属性 得到对应节点或属性的值,根据配置文件路径和名称得到属性值 <br>
	 * 建议采用得到指定文件的方式获得最佳的性能。请通过此函数去理解soja setting中路径名称即可
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @param attribute
	 *            属性名称
	 * @return 对应节点下对应属性的值，如果对应属性不存在，则为null
	 */
	public static String getAttributeValue(String name, String attribute) {
		return getAttributeValue(name, attribute, null);
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)以及属性 得到对应节点或属性的值,根据配置文件路径和名称得到属性值 <br>
	 * 建议采用得到指定文件的方式获得最佳的性能。请通过此函数去理解soja setting中路径名称即可
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @param attribute
	 *            属性名称
	 * @param defaultValue
	 *            缺省值,当对应属性不存在时返回该值
	 * @return 对应节点下对应属性的值，如果对应属性不存在，则返回defaultValue
	 */

	public static String getAttributeValue(String name, String attribute, String defaultValue) {
		String appName;
		String keyName = StringUtils.trim(name);
		if (keyName.indexOf(".") > 0) {
			appName = keyName.substring(0, keyName.indexOf(".")).toLowerCase();
			keyName = keyName.substring(keyName.indexOf(".") + 1);
		} else {
			appName = "soja";
		}
		String fullFileName = getLocalConfigFileName(appName, keyName);
		return getProperty(fullFileName, keyName, attribute, defaultValue);
	}

	/**
	 * 设置对应节点中的对应属性的值
	 * 
	 * @param fileName
	 *            配置文件 (含路径), 如: ADMINCONFIG.XML
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)
	 * @param attribute
	 *            属性名称
	 * @param value
	 *            要设置的属性值
	 */
	public static void setAttributeValue(String fileName, String name, String attribute,
			String value) {
		Element keyNode = getElement(fileName, name);
		if (keyNode != null) {
			keyNode.setAttribute(attribute, value);
		}
	}

	/**
	 * 根据配置文件路径和名称得到对应节点的值
	 * 
	 * @param fileName
	 *            配置文件 (含路径), 如: ADMINCONFIg.XML
	 * @param name
	 *            XML节点名称路径(以 <b>'.'</b> 分隔)
	 * @return 对应节点的值(包括子节点)
	 */
	public static String getFileProperty(String fileName, String name) {
		return getProperty(fileName, name, null, null);
	}

	/**
	 * 根据配置文件路径和名称得到对应节点的值
	 * 
	 * @param fileName
	 *            配置文件 (含路径), 如: ADMINCONFIg.XML
	 * @param name
	 *            XML节点名称路径(以 <b>'.'</b> 分隔)
	 * @param defaultValue
	 *            缺省值,当name不存在时返回该值(可能是null)
	 * @return 对应节点的值(包括子节点), 如果对应节点不存在，则为defaultValue
	 */
	public static String getFileProperty(String fileName, String name, String defaultValue) {
		return getProperty(fileName, name, null, defaultValue);
	}

	/**
	 * 根据配置文件路径和名称（含路径）、节点名称（相对于XML文档根元素的路径）以及属性 得到对应节点或属性的值
	 * 
	 * @param fileName
	 *            配置文件 (含路径), 如: ADMINCONFIg.XML
	 * @param name
	 *            XML节点名称路径(以 <b>'.'</b> 分隔)
	 * @param attribute
	 *            属性名称
	 * 
	 * @return 对应节点下对应属性的值，如果对应属性不存在，则为null
	 */
	public static String getFileAttributeValue(String fileName, String name, String attribute) {
		return getProperty(fileName, name, attribute, null);
	}

	/**
	 * 根据配置文件路径和名称（含路径）、节点名称（相对于XML文档根元素的路径）以及属性 得到对应节点或属性的值
	 * 
	 * @param fileName
	 *            配置文件 (含路径), 如: ADMINCONFIG.XML
	 * @param name
	 *            XML节点名称路径(以 <b>'.'</b> 分隔)
	 * @param attribute
	 *            属性名称
	 * @param defaultValue
	 *            缺省值,当对应属性不存在时返回该值
	 * 
	 * @return 对应节点下对应属性的值，如果对应属性不存在，则为defaultValue
	 */
	public static String getFileAttributeValue(String fileName, String name, String attribute,
			String defaultValue) {
		return getProperty(fileName, name, attribute, defaultValue);
	}

	private static String getProperty(String fileName, String name, String attribute,
			String defaultValue) {
		String fullFileName, section;
		String result;
		section = name;
		if (StringUtils.toBoolean(StringUtils.getKeyValue(
				SojaProperties.propertiesString, "propertiesFromFile"))) {

			if (getSojaHome() == null) {
				result = null;
			} else {
				fullFileName = SojaProperties.getFileNameWithPath(fileName);
				if (fullFileName.toUpperCase().endsWith(".XML")) {
					// fullFileName is already expanded; getFileExists expands it again, which
					// leaves it unchanged because of the prefix check in getFileNameWithPath.
					if (getFileExists(fullFileName)) {
						XMLParser parser = getXMLParser(fileName);
						if (parser == null) {
							printErrMsg("配置文件: 读取 文件 "
									+ fileName
									+ " 的名称为 "
									+ name
									+ " 的属性 "
									+ attribute
									+ " 错误(null)!");
							return null;
						}
						if (attribute == null)
							result = parser.getProperty(section);
						else
							result = parser.getAttributeValue(section, attribute);
					} else
						result = null;
				} else {
					Properties parser = getTextParser(fileName);
					result = parser == null ? null : parser.getProperty(section);
				}
				if (result != null) {
					try {
						// The value is turned back into bytes as ISO8859_1 and decoded with the
						// platform default charset, so the text returned depends on the JVM's
						// default encoding.
						byte[] by = result.getBytes("ISO8859_1");
						result = new String(by);
					} catch (final UnsupportedEncodingException ignored) {
					}
				}
				// An empty value counts as missing. The default is applied before the unescaping
				// below, so "~n", "~<" and "~>" in a default value are also converted.
				if ((result == null) || "".equals(result))
					result = defaultValue;
				// 还原转义: ~n -> 换行, ~< -> <, ~> -> >
				if (result != null)
					result = result.replaceAll("~n", "\n").replaceAll("~<", "<").replaceAll("~>",
							">");
			}
		} else {
			result = StringUtils.getKeyValue(SojaProperties.propertiesString, name, defaultValue);
		}
		return result;
	}

	/**
	 * 得到该子系统的属性 子系统的属性的查找原则如下:<br>
	 * 假设查询 .sql (前缀为空时使用系统ID), 此时系统ID为 ffh, 地域ID为 cn <br>
	 * 则顺序如下: <br>
	 * 1、ffh.sql<br>
	 * 2、ffh_cn.sql<br>
	 * 3、ffh_sys.sql<br>
	 * 4、ffh_cn_sys.sql<br>
	 * 5、soja.sql
	 * 
	 * @param name
	 *            配置项名称 (如: tablename) 可以加前缀, 以 点 (即.) 分隔
	 * @return 对应的属性值，如果没有，则为null
	 */
	public static String getAppProperty(String name) {
		return getAppProperty(name, null);
	}

	/**
	 * 得到该子系统的属性值 子系统的属性的查找原则如下:<br>
	 * 假设查询 .sql (前缀为空时使用系统ID), 此时系统ID为 ffh, 地域ID为 cn <br>
	 * 则顺序如下: <br>
	 * 1、ffh.sql<br>
	 * 2、ffh_cn.sql<br>
	 * 3、ffh_sys.sql<br>
	 * 4、ffh_cn_sys.sql<br>
	 * 5、soja.sql
	 * 
	 * @param name
	 *            配置项名称 (如: tablename) 可以加前缀, 以 点 (即.) 分隔
	 * @param defaultValue
	 *            缺省值,当name不存在时返回该值(可能是null)
	 * @return 对应的属性值，如果没有，则为defaultValue
	 */
	public static String getAppProperty(String name, String defaultValue) {
		String systemId;
		String tmpName = StringUtils.trim(name);
		String value;
		String localDir;

		// Unlike getProperty, a leading dot counts here: ".sql" gives an empty prefix, which
		// becomes the system ID. A name without a dot uses "soja", so the first and last lookups
		// then read the same key.
		if (tmpName.indexOf(".") >= 0) {
			systemId = tmpName.substring(0, tmpName.indexOf(".")).toLowerCase();
			if (StringUtils.isEmpty(systemId))
				systemId = getSystemId();
			tmpName = tmpName.substring(tmpName.indexOf(".") + 1);
		} else
			systemId = "soja";
		// Lookup order: system.name, system_local.name, system_sys.name, system_local_sys.name,
		// soja.name, then defaultValue. An empty string counts as missing at every step.
		value = getProperty(systemId + "." + tmpName);
		localDir = getLocalName();
		if (StringUtils.isEmpty(value) && !StringUtils.isEmpty(localDir))
			value = getProperty(systemId + "_" + localDir + "." + tmpName);

		if (StringUtils.isEmpty(value))
			value = getProperty(systemId + "_sys." + tmpName);
		if (StringUtils.isEmpty(value) && !StringUtils.isEmpty(localDir))
			value = getProperty(systemId + "_" + localDir + "_sys." + tmpName);
		if (StringUtils.isEmpty(value))
			value = getProperty("soja." + tmpName);
		if (StringUtils.isEmpty(value))
			value = defaultValue;

		return value;
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)，得到对应子节点(具有相同的路径名称)的所有属性值<br>
	 * 建议采用得到指定文件的方式获得最佳的性能。请通过此函数去理解soja setting中路径名称即可
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @return 对应子节点的所有属性值，如果对应节点不存在or没有子节点，则为null
	 */
	public static String[] getChildrenProperties(String name) {
		String appName;
		String keyName = StringUtils.trim(name);
		if (keyName.indexOf(".") > 0) {
			appName = keyName.substring(0, keyName.indexOf(".")).toLowerCase();
			keyName = keyName.substring(keyName.indexOf(".") + 1);
		} else {
			appName = "soja";
		}
		String fullFileName = getLocalConfigFileName(appName, keyName);
		return getChildrenProperties(fullFileName, keyName);
	}

	/**
	 * 根据配置文件路径、名称，以及对应节点名称（相对于XML文档根元素的路径），得到对应子节点(具有相同的路径名称)的所有属性值
	 * 
	 * @param fileName
	 *            相对路径名称
	 * @param name
	 *            元素名称(以 <b>'.'</b> 分隔表示多级路径)
	 * @return 对应子节点的所有属性值，如果对应节点不存在or没有子节点，则为null
	 */
	public static String[] getChildrenProperties(String fileName, String name) {
		String[] result = null;
		String keyName = name;
		if (getSojaHome() != null) {
			XMLParser parser = getXMLParser(fileName);
			if (parser == null) {
				printErrMsg("配置文件: 读取 文件 " + fileName + " 的名称为 " + name + " 的子节点属性错误(null)!");
			} else {
				result = parser.getChildrenProperties(keyName);
			}
		}
		return result;
	}

	/**
	 * 根据配置项的路径名称(不含文件路径)，得到属性名称
	 * 
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)，第一段为业务名称 'xxx'，则在 'xxx_Config.XML'
	 *            文件中查找；不含 <b>'.'</b> 时默认为 'soja_Config.XML'
	 * @return 对应节点的属性名称与对应属性的Map
	 */
	public static Map getAttributes(String name) {
		String appName;
		String keyName = StringUtils.trim(name);
		if (keyName.indexOf(".") > 0) {
			appName = keyName.substring(0, keyName.indexOf(".")).toLowerCase();
			keyName = keyName.substring(keyName.indexOf(".") + 1);
		} else {
			appName = "soja";
		}
		String fullFileName = getLocalConfigFileName(appName, keyName);
		return getAttributes(fullFileName, keyName);
	}

	/**
	 * 根据配置文件路径、名称，以及对应节点名称（相对于XML文档根元素的路径），得到对应节点的属性名称
	 * 
	 * @param fileName
	 *            相对路径名称
	 * @param name
	 *            XML节点名称的路径(以 <b>'.'</b> 分隔)
	 * @return 对应节点的属性名称与对应属性值的Map
	 */
	public static Map getAttributes(String fileName, String name) {
		Map result = null;
		String keyName = name;
		if (getSojaHome() != null) {
			XMLParser parser = getXMLParser(fileName);
			if (parser == null) {
				printErrMsg("配置文件: 读取 文件 " + fileName + " 的名称为 " + name + " 的属性错误(null)!");
			} else {
				result = parser.getAttributes(keyName);
			}
		}
		return result;
	}

	/**
	 * 根据配置文件的名称保存XML配置文件
	 * 
	 * @param fileName
	 *            配置文件 (含路径), 如: ADMINCONFIG.XML
	 */
	public static void saveXmlFile(String fileName) {
		if (StringUtils.toBoolean(StringUtils.getKeyValue(
				SojaProperties.propertiesString, "propertiesFromFile"))) {
			String fullFileName = SojaProperties.getFileNameWithPath(fileName);
			if (fullFileName.toUpperCase().endsWith(".XML")) {
				XMLParser parser = getXMLParser(fileName);
				if (parser != null)
					parser.saveFile();
			}
		}
	}

	/**
	 * "**INIT**" marks a value not yet read. A null read from the configuration replaces it and is
	 * then kept, so the configuration is not read again.
	 */
	static private String systemId = "**INIT**"; // 系统ID

	/**
	 * 获取系统ID
	 * 
	 * @return 系统ID, null表示没有定义系统ID
	 */
	public static String getSystemId() {
		if (StringUtils.equalsIgnoreCase(systemId, "**INIT**"))
			systemId = StringUtils.toUpperCase(getProperty("soja.common.systemId", null));
		return systemId;
	}

	/**
	 * 设置系统ID
	 * 
	 * @param systemId
	 *            系统ID
	 */
	public static void setSystemId(String systemId) {
		if (!StringUtils.isEmpty(systemId)) {
			setProperty("soja.common.systemId", systemId);
			SojaProperties.systemId = StringUtils.toUpperCase(systemId);
		}
	}

	static private String localName = "**INIT**"; // 地域名称

	static public String getLocalName() {
		if (StringUtils.equalsIgnoreCase(localName, "**INIT**"))
			localName = getProperty("soja.common.local", null);
		return localName;
	}

	static public String getLocalHome() {
		// With no local name this is sojaRoot + "local/"; with local name "cn" it is sojaRoot +
		// "local/cn/".
		if (StringUtils.isEmpty(getLocalName()))
			return SojaProperties.getSojaRoot() + "local/";
		else
			return SojaProperties.getSojaRoot() + "local/" + getLocalName() + "/";
	}

	static public void setLocalName(String LocalName) {
		if (!StringUtils.isEmpty(LocalName))
			setProperty("soja.common.local", LocalName);
	}

	// 非 soja 的业务, 如果地域配置文件中存在该节点, 则优先使用地域配置文件
	public static String getLocalConfigFileName(String appName, String section) {
		String result = getSojaConfigFileName(appName);
		if (!StringUtils.startsWith(appName, "soja")) {
			String localName = getLocalName();
			if (!StringUtils.isEmpty(localName)) {
				String localFileName = getSojaConfigFileName(appName, localName);
				// The local file wins only when it actually contains the section. Any appName
				// starting with "soja" always uses its main file.
				if (getElement(localFileName, section) != null) {
					result = localFileName;
				}
			}
		}
		return result;
	}

	/**
	 * 将字符串中以 %1, %2 or %3 的模式转换成指定的属性
	 * 
	 * @param property
	 *            属性字符串, 其中的 %1 替换为 param1
	 */
	public static String addPropertyParam(String property, String param1) {
		return addPropertyParam(property, param1, "", "");
	}

	public static String addPropertyParam(String property, String param1, String param2) {
		return addPropertyParam(property, param1, param2, "");
	}

	public static String addPropertyParam(String property, String param1, String param2,
			String param3) {
		// Null parameters and a null property become "", so the result is never null.
		if (param2 == null)
			param2 = "";
		if (param3 == null)
			param3 = "";
		if (property == null)
			property = "";
		if (param1 == null)
			param1 = "";
		// %1 is replaced first, so a "%2" inside param1 is replaced by param2 next. Parameters
		// are inserted literally.
		property = property.replace("%1", param1);
		property = property.replace("%2", param2);
		property = property.replace("%3", param3);
		return property;
	}

	/**
	 * 设置XML文件中某个节点对应的值
	 * 
	 * @param name
	 *            选项名称(Setting 以 “.” 分隔)
	 * @param value
	 *            选项的值
	 */
	public static void setProperty(String name, String value) {
		String fullFileName, appName;
		String section = StringUtils.trim(name);
		if (section.indexOf(".") > 0) {
			appName = section.substring(0, section.indexOf(".")).toLowerCase();
			section = section.substring(section.indexOf(".") + 1);
		} else {
			appName = "soja";
		}
		fullFileName = getLocalConfigFileName(appName, section);
		setProperty(fullFileName, section, value);
	}

	/**
	 * 根据配置文件的名称和指定的元素名称(路径名称) <br>
	 * 设置对应节点的值，建议采用本方式获得最佳的性能
	 * 
	 * @param fileName
	 *            相对路径, 如果不含路径，则默认保存到配置目录中
	 * @param name
	 *            元素名称(以 ’.’ 分隔表示多级路径)
	 * @param value
	 *            该节点的值
	 */
	public static void setProperty(String fileName, String name, String value) {
		if (StringUtils.toBoolean(StringUtils.getKeyValue(
				SojaProperties.propertiesString, "propertiesFromFile"))) {
			if (getSojaHome() != null) {
				XMLParser parser = getXMLParser(fileName);
				if (parser == null) {
					printErrMsg("配置文件: 设置 文件 " + fileName + " 的名称为 " + name + " 的属性错误(null)!");
					SojaLog.log(SojaLevel.WARNING, "配置文件: 读取 " + name + " 错误(null)!");
				} else {
					parser.setProperty(name, value);
					// The cached parser is dropped so that the next read loads the file again.
					propXMLParser.remove(fileName); // 清除对象，以便重新读取属性文件
				}
			}
		} else {
			SojaProperties.propertiesString = StringUtils.setKeyValue(
					SojaProperties.propertiesString, name, value);
		}
	}

	/**
	 * 同setProperty原理, 删除相应的选项
	 * 
	 * @param name
	 *            选项名称(Setting 以 “.” 分隔)
	 */
	public static void deleteProperty(String name) {
		String fullFileName, appName, section;
		// Unlike setProperty, the name is not trimmed, and the propertiesFromFile flag is not
		// checked.
		if (name.indexOf(".") > 0) {
			appName = name.substring(0, name.indexOf(".")).toLowerCase();
			section = name.substring(name.indexOf(".") + 1);
		} else {
			appName = "soja";
			section = name;
		}
		fullFileName = getLocalConfigFileName(appName, section);
		deleteProperty(fullFileName, section);
	}

	/**
	 * 同setProperty原理, 删除相应的选项
	 * 
	 * @param fileName
	 *            相对路径, 如果不含路径，则默认保存到配置目录中
	 * @param name
	 *            元素名称(以 ’.’ 分隔表示多级路径)
	 */
	public static void deleteProperty(String fileName, String name) {
		XMLParser parser = getXMLParser(fileName);
		if (parser == null) {
			printErrMsg("配置文件: 删除文件 " + fileName + " 的名称为 " + name + " 的属性错误(null)!");
		} else {
			parser.deleteProperty(name);
		}
	}

	/**
	 * The parser class comes from "XMLParser.className" in soja_init.properties, defaulting to
	 * soja.xml.JDomParser. Any failure is logged and null is returned.
	 */
	private static synchronized XMLParser loadProperties() {
		String className = initProperties.getProperty("XMLParser.className");
		XMLParser result = null;
		if (className == null) {
			className = "soja.xml.JDomParser";
		}
		try {
			result = (XMLParser) Class.forName(className).newInstance();
		} catch (final ClassNotFoundException e) {
			printErrMsg("无法进行XML分析! ClassName=" + className + ", Exception=(ClassNotFoundException)"
					+ e.getMessage());
		} catch (final InstantiationException e) {
			printErrMsg("无法进行XML分析! ClassName=" + className + ", 实例化异常, Exception=(InstantiationException)"
					+ e.getMessage());
		} catch (final IllegalAccessException e) {
			printErrMsg("无法进行XML分析! 非法的访问(IllegalAccessException)!");
		}
		return result;
	}

	private static void printErrMsg(String msg) {
		new InnerLoggerManager().log(SojaLevel.WARNING, "[Soja] " + msg);
	}

	/**
	 * 清除所有的属性，恢复初始状态
	 */
	public static void clear() {
		// Only the parser caches are emptied; sojaHome, sojaRoot, the system ID and the local name
		// keep their values.
		propXMLParser.clear();
		propTextParser.clear();
	}

	static private Properties propXMLParser = new Properties();
	static private Properties propTextParser = new Properties();

	/**
	 * Returns the live cache, not a copy; changes made through it affect later lookups.
	 */
	public static Properties getXMLParserProperties() {
		return propXMLParser;
	}

	static public Properties getTextParserProperties() {
		return propTextParser;
	}

	public static boolean isDevelopement() {
		String licenseKey = "l**icen**se";
		String info = StringUtils.after(getProperty("soja." + StringUtils.replace(licenseKey, "*", "")), ":");
		return StringUtils.equalsIgnoreCase(StringUtils.getKeyValue(StringUtils.replace(
				StringUtils.decodeHexString(info), ",", "\t"), "SN"), "DEVELOPEMENT");
	}

	public static Date getStartTime() {
		return SojaProperties.startTime;
	}

	public static XMLParser getXMLParser(String fileName) {
		XMLParser parser = null;
		String fullFileName = SojaProperties.getFileNameWithPath(fileName);
		// A parser is made and cached only when the file exists; a missing file yields null and
		// leaves nothing in the cache, so a later call checks the disk again.
		if (getFileExists(fullFileName)) {
			try {
				// The cache is keyed by fileName exactly as passed, not by the full path, so the
				// same file named relatively and absolutely gets two separate parser instances.
				parser = (XMLParser) propXMLParser.get(fileName);
				if (parser == null) {
					parser = SojaProperties.loadProperties();
					if (parser != null) {
						parser.setFileName(fullFileName);
						propXMLParser.put(fileName, parser);
					}
				}
			} catch (final FileParserException e) {
				printErrMsg(e.getMessage());
			}
		}
		return parser;
	}

	public static Properties getTextParser(String fileName) {
		String fullFileName = SojaProperties.getFileNameWithPath(fileName);
		Properties parser = (Properties) propTextParser.get(fileName);
		if (parser == null) {
			parser = TextParser.LoadProperties(fullFileName, 1);
			propTextParser.put(fileName, parser);
		}
		return parser;
	}

	/**
	 * A missing resource gives an empty set, and read errors are logged rather than thrown,
	 * because this runs from a static initializer and an exception would stop the class from
	 * loading.
	 */
	private static Properties getSojaInit(String initFileName) {

		final Properties initProps = new CaseInSentiveProperties();
		InputStream in = null;
		try {
			in = SojaProperties.class.getResourceAsStream(initFileName);
			if (in != null) {
				final Properties props = new Properties();
				props.load(in);
				for (final Iterator<Object> keys = props.keySet().iterator(); keys.hasNext();) {
					final String key = (String) keys.next();
					initProps.setProperty(StringUtils.toUpperCase(key), props.getProperty(key));
				}
			}
		} catch (final Exception e) {
			new InnerLoggerManager().log(SojaLevel.WARNING,
					"Error reading Soja properties in SojaProperties", e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (final Exception ignored) {
				}
		}

		return initProps;
	}

	/**
	 * Keys are upper-cased when stored (see getSojaInit) and again on lookup, so "sojaHome" and
	 * "SOJAHOME" match. Only the two getProperty overloads do this; get(Object) still needs the
	 * upper-case key.
	 */
	private static class CaseInSentiveProperties extends Properties {
		public CaseInSentiveProperties() {
			super();
		}

		@Override
		public String getProperty(String key) {
			return super.getProperty(StringUtils.toUpperCase(key));
		}

		@Override
		public String getProperty(String key, String defaultValue) {
			return super.getProperty(StringUtils.toUpperCase(key), defaultValue);
		}

		private static final long serialVersionUID = 7782944141944112902L;

	}
}
