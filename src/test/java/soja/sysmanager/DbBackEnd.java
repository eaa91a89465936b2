package soja.sysmanager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.base.XMLParser;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.sysmanager.dbsupport.DbPassportFactory;
import soja.sysmanager.dbsupport.DbSysManagerFactory;
import soja.sysmanager.dbsupport.DbUserCreator;
import soja.sysmanager.dbsupport.DbUserExtractor;
import soja.sysmanager.dbsupport.DbUserSystem;
import soja.sysmanager.xmlsupport.XmlPassportImpl;

/**
 * The database back end chosen by the config keys config/className/* (switched in memory), on fresh tables made
 * from the shipped sysmanager.sql in the local PostgreSQL (.ci/postgres.sh); the config is read again after the test.
 */
public final class DbBackEnd extends ExternalResource {
	public static SystemInfo system;

	protected void after() {
		SojaProperties.clear();
	}

	protected void before() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		XMLParser config = SojaProperties.getXMLParser(SojaProperties.getSojaConfigFileName("soja"));
		config.setProperty("config.className.sysManagerFactory", DbSysManagerFactory.class.getName());
		config.setProperty("config.className.passportFactory", DbPassportFactory.class.getName());
		config.setProperty("config.className.userExtractor", DbUserExtractor.class.getName());
		config.setProperty("config.className.userCreator", DbUserCreator.class.getName());
		config.setProperty("config.className.userSystem", DbUserSystem.class.getName());
		system = SysManagerConfig.getSystemInfoFactory().getSystemInfo();

		String sql;
		try (InputStream in = DbBackEnd.class.getResourceAsStream("/sysmanager.sql")) {
			sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
		}
		List<String> statements = new ArrayList<String>();
		Matcher table = Pattern.compile("Create Table (\\w+)").matcher(sql);
		while (table.find())
			statements.add("Drop Table If Exists " + table.group(1));
		for (String statement : sql.split(";"))
			if (!statement.trim().isEmpty())
				statements.add(statement);
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		dbs.execute(statements.toArray(new String[0]));
		dbs.clearDataCache(null);
	}

	public static SysManagerFactory factory() {
		return SysManagerFactory.getInstance(null);
	}

	/**
	 * A user created through the user manager in the office, with the permission
	 */
	public static User user(String userId, Office office, Permission permission) throws Exception {
		User user = factory().getUserManager().createUser(userId, userId + " 名", "pw", office);
		factory().getUserManager().updateUserPermission(user, permission);
		return factory().getUserManager().getUser(userId);
	}

	/**
	 * The Authorization of a user, behind the passport's licence check (DbPassport refuses named users)
	 */
	public static Authorization authorize(User user) throws Exception {
		XmlPassportImpl passport = new XmlPassportImpl(user.getUserId(), null);
		passport.setUser(user);
		return AuthorizationFactory.getAuthorization(system, passport);
	}

	/**
	 * The ids of users, offices, roles or menus
	 */
	public static List<String> ids(List items) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object item : items)
			ids.add(item instanceof User ? ((User) item).getUserId() : item instanceof Office ? ((Office) item).getOfficeId()
					: item instanceof Role ? ((Role) item).getRoleId() : ((Menu) item).getMenuId());
		return ids;
	}
}
