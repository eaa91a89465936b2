/*
 * Checks three rules: the order Permission.hasAdvanced follows, logging in with a passport key
 * string, and the @@name@@ tokens that SysManagerData fills from an authorization. Properties are
 * read from files once before the tests.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.sysmanager.xmlsupport.XmlPassportImpl;

/**
 * The rules system management rests on: permission comparison, the passport key, the @@name@@ tokens.
 */
public class SysManagerRulesTest {

	@BeforeClass
	public static void readFiles() {
		SojaProperties.setProperties("propertiesFromFile=true");
	}

	@Test
	public void aPermissionHasEveryLowerAdvancedPermission() {
		Permission[] order = { Permission.NONE_RIGHTS, Permission.READ_RIGHTS, Permission.DATA_RIGHTS, Permission.DBA_RIGHTS,
				Permission.SYSTEM_RIGHTS };
		// For the five levels in order, hasAdvanced(order[i], order[j]) is true exactly when i >=
		// j.
		for (int i = 0; i < order.length; i++)
			for (int j = 0; j < order.length; j++)
				assertEquals(i >= j, order[i].hasAdvanced(order[j]));
		// A permission built from a level and an extra text ranks as that level; a permission
		// built from the code 9 does not reach read rights.
		assertTrue(new Permission(Permission.DATA_RIGHTS, "导出").hasAdvanced(Permission.DATA_RIGHTS));
		assertFalse(new Permission("9").hasAdvanced(Permission.READ_RIGHTS));
	}

	@Test
	public void theKeyLogsInOnlyItsOwnUserInItsOwnSession() throws Exception {
		SystemInfo system = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
		XmlPassportImpl anonymous = new XmlPassportImpl("@AU@", "@AU@");
		anonymous.setSessionId("s1");
		String key = anonymous.getKeyStr();
		// The key does not carry the user id in plain form.
		assertFalse(key.contains("@AU@"));
		assertEquals("Anonymous", PassportFactory.getPassport((HttpServletRequest) null, system, key, null, "s1").getUser().getUserId());
		// A key cut short by six characters gives null, not an exception.
		assertNull(PassportFactory.getPassport((HttpServletRequest) null, system, key.substring(0, key.length() - 6), null, "s1"));

		XmlPassportImpl wrong = new XmlPassportImpl("admin", "wrong");
		wrong.setSessionId("s1");
		try {
			PassportFactory.getPassport((HttpServletRequest) null, system, wrong.getKeyStr(), null, "s1");
			// A key built with a wrong password is refused with UnauthorizedException rather than
			// null.
			throw new AssertionError("a key with a wrong password must be refused");
		} catch (soja.base.UnauthorizedException expected) {
		}
	}

	@Test
	public void tokensTakeTheAuthorizedUserAndOffice() throws Exception {
		SystemInfo system = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
		Authorization authorization = AuthorizationFactory.getAuthorization(system,
				PassportFactory.getPassport((HttpServletRequest) null, system, "admin", "manager", null, "s1"));
		// Tokens in lower and mixed case are both filled from the authorization; an unknown token
		// such as param1 becomes empty, and a lone @@ stays as it is.
		assertEquals("admin/总单位/DLPP/ @@", new SysManagerData().refreshData("@@userid@@/@@OfficeName@@/@@SystemId@@/@@param1@@ @@",
				authorization, null));
	}
}
