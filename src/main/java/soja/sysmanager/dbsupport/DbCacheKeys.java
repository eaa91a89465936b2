/*
 * Holds the names, enable flags and lifetimes for caching system-manager data in the cache region
 * named by CACHE_NAME, one key per kind of entry. Each flag is read once from SojaProperties when
 * the class is initialised, so property changes made afterwards have no effect in a running class;
 * user caching defaults to off and every other kind to on.
 */
package soja.sysmanager.dbsupport;

import soja.base.SojaProperties;
import soja.base.StringUtils;

public class DbCacheKeys
{
	public static final String CACHE_NAME = "DbSys";

	/**
	 * Off unless the property turns it on, unlike every other flag here.
	 */
	public static final boolean USER_CACHE_ENABLED = getSetting("soja.config.cache.user", false);
	public static final String USER_CACHE_KEY = "USER";
	public static final String USER_CACHE_LIFE = "5m";

	public static final boolean OFFICE_CACHE_ENABLED = getSetting("soja.config.cache.office", true);
	public static final String OFFICE_CACHE_KEY = "OFFICE";
	public static final String OFFICE_CACHE_LIFE = "5m";

	public static final boolean MENU_CACHE_ENABLED = getSetting("soja.config.cache.menu", true);
	public static final String MENU_CACHE_KEY = "MENU";
	/**
	 * Menu entries live thirty minutes, six times the five minutes used by every other kind.
	 */
	public static final String MENU_CACHE_LIFE = "30m";

	public static final boolean USEROFFICE_CACHE_ENABLED = getSetting("soja.config.cache.userOffice", true);
	public static final String USEROFFICE_CACHE_KEY = "USERMENU";
	public static final String USEROFFICE_CACHE_LIFE = "5m";

	public static final boolean USERSYSTEM_CACHE_ENABLED = getSetting("soja.config.cache.userSystem", true);
	public static final String USERSYSTEM_CACHE_KEY = "USERSYSTEM";
	public static final String USERSYSTEM_CACHE_LIFE = "5m";

	public static final boolean OFFICESYSTEM_CACHE_ENABLED = getSetting("soja.config.cache.officeSystem", true);
	public static final String OFFICESYSTEM_CACHE_KEY = "OFFICESYSTEM";
	public static final String OFFICESYSTEM_CACHE_LIFE = "5m";

	public static final boolean USERPROP_CACHE_ENABLED = getSetting("soja.config.cache.userProp", true);
	public static final String USERPROP_CACHE_KEY = "USERPROPERTIES";
	public static final String USERPROP_CACHE_LIFE = "5m";

	public static final boolean OFFICEPROP_CACHE_ENABLED = getSetting("soja.config.cache.officeProp", true);
	public static final String OFFICEPROP_CACHE_KEY = "OFFICEPROPERTIES";
	public static final String OFFICEPROP_CACHE_LIFE = "5m";
	
	public static final boolean SYSTEM_CACHE_ENABLED = getSetting("soja.config.cache.system", true);
	public static final String SYSTEM_CACHE_KEY = "SYSTEM";
	public static final String SYSTEM_CACHE_LIFE = "5m";

	/**
	 * Passes the raw property value and the default to StringUtils.toBoolean, which decides how
	 * the text maps to true or false and when the default applies.
	 */
	private static boolean getSetting(String key, boolean defaultValue)
	{
		return StringUtils.toBoolean(SojaProperties.getProperty(key), defaultValue);
	}
}
