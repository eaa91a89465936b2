/*
 * Checks the XML system-manager back end from login to menus, with properties read from the
 * shipped files. It looks up the configured system and logs a user in by password. It then logs in
 * again with the passport's key and takes an anonymous passport. Last, it walks the menu tree
 * through a factory chosen by an authorization. The steps chain: the password passport feeds
 * AuthorizationFactory, and that authorization selects the SysManagerFactory whose menu manager is
 * queried.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.base.UnauthorizedException;

/**
 * The XML back end chosen by the shipped config (SOJA_CONFIG.XML) with the shipped sys_support.xml.
 */
public class XmlBackEndTest {

	@BeforeClass
	public static void readFiles() {
		// Runs once before the tests, so every factory lookup below reads the configuration files
		// rather than built-in properties.
		SojaProperties.setProperties("propertiesFromFile=true");
	}

	@Test
	public void configuredUserLogsInAndSeesTheMenuTree() throws Exception {
		SystemInfo system = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
		assertEquals("DLPP", system.getSystemId());

		// The user id is given as "ADMIN" yet resolves to the configured administrator; the last
		// argument "s1" is the session the passport belongs to.
		Passport passport = PassportFactory.getPassport((HttpServletRequest) null, system, "ADMIN", "manager", null, "s1");
		User user = passport.getUser();
		assertEquals("Administrator", user.getUserName());
		assertEquals("总单位", user.getOffice().getOfficeName());
		assertEquals("一分部", ((Office) user.getOffice().getSubOffices().get(0)).getOfficeName());
		assertTrue(user.getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS));
		try {
			// A wrong password must throw UnauthorizedException; a normal return reaches fail.
			PassportFactory.getPassport((HttpServletRequest) null, system, "admin", "wrong", null, "s1");
			fail("a wrong password must be refused");
		} catch (UnauthorizedException expected) {
		}

		// the key logs in again (same session only)
		assertEquals("Administrator", PassportFactory.getPassport((HttpServletRequest) null, system, passport.getKeyStr(), null, "s1").getUser().getUserName());
		// Offering the same key from session "s2" yields null rather than an exception.
		assertNull(PassportFactory.getPassport((HttpServletRequest) null, system, passport.getKeyStr(), null, "s2"));
		User anonymous = PassportFactory.getAnonymousPassport((HttpServletRequest) null, system, null, "s1").getUser();
		assertEquals("匿名用户", anonymous.getUserName());
		// One assertFalse over an "or" fails if the anonymous user has read rights, or is a system
		// user, or is a root user.
		assertFalse(anonymous.getPermission().hasAdvanced(Permission.READ_RIGHTS) || anonymous.isSystemUser() || anonymous.isRootUser());

		Authorization authorization = AuthorizationFactory.getAuthorization(system, passport);
		SysManagerFactory factory = SysManagerFactory.getInstance(authorization);
		assertEquals("DLPP", factory.getSystemInfo().getSystemId());
		// Under the administrator's authorization the main menu has exactly two sub-menus, and the
		// console comes first.
		List menus = factory.getMenuManager().getAllSubMenus(authorization);
		assertEquals(2, menus.size());
		Menu console = (Menu) menus.get(0);
		assertEquals("控制台", console.getMenuName());
		assertEquals("console", console.getOperatorLink());
		assertEquals("main", console.getParentMenuId());
		// hasAdvanced orders permissions: the administrator's covers the console's, while
		// READ_RIGHTS does not, so the console needs more than read rights.
		assertTrue(user.getPermission().hasAdvanced(console.getPermission()));
		assertFalse(Permission.READ_RIGHTS.hasAdvanced(console.getPermission()));
	}
}
