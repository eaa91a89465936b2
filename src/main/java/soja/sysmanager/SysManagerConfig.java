/*
 * Static helpers, each of which reads a class name from the configuration and builds a fresh
 * instance of that class by reflection through newInstance.
 */
package soja.sysmanager;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.validator.Validator;

/**
 * 系统管理的配置: 各部件的实现类由配置项 .config.className.xxx 指定 (SOJA_CONFIG.XML 中
 * config/className/xxx, 可按系统Id覆盖), 每次取得一个新的实例; 没有指定时为 null。
 */
public final class SysManagerConfig {
	public static final String CLASSKEY = ".config.className.";

	private SysManagerConfig() {
	}

	/**
	 * Like every getter here except getPwdChecker, this returns null when no class is configured
	 * and a new object on every call.
	 */
	public static SysManagerFactory getSysManagerFactory() {
		return (SysManagerFactory) newInstance("sysManagerFactory");
	}

	public static PassportFactory getPassportFactory() {
		return (PassportFactory) newInstance("passportFactory");
	}

	public static UserExtractor getUserExtractor() {
		return (UserExtractor) newInstance("userExtractor");
	}

	public static UserCreator getUserCreator() {
		return (UserCreator) newInstance("userCreator");
	}

	public static UserSystem getUserSystem() {
		return (UserSystem) newInstance("userSystem");
	}

	/**
	 * 密码检查; 没有指定时不检查
	 */
	public static Validator getPwdChecker() {
		Validator pwdChecker = (Validator) newInstance("pwdChecker");
		// Falls back to a validator that accepts every password, so callers need no null check.
		return pwdChecker != null ? pwdChecker : new Validator() {
			public void validate(String password) {
			}
		};
	}

	public static SystemInfoFactory getSystemInfoFactory() {
		return (SystemInfoFactory) newInstance("systemInfoFactory");
	}

	/**
	 * Trims the configured class name; a missing or empty name yields null. Otherwise the class is
	 * built through its no-argument constructor. A failure such as an unknown class or no usable
	 * constructor is logged as a warning and also yields null. The cast to the expected type
	 * happens in the caller, outside this try, so a wrong type surfaces there as a
	 * ClassCastException.
	 */
	private static Object newInstance(String name) {
		String className = StringUtils.trim(SojaProperties.getProperty(CLASSKEY + name));
		if (StringUtils.isEmpty(className)) {
			return null;
		}
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "无法生成 " + name + " 的实例: " + className, e);
			return null;
		}
	}
}
