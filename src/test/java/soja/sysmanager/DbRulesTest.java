/*
 * Checks rules of the database office and menu managers under the DbBackEnd rule. It covers how
 * office ids are numbered and renumbered when an office moves, that a move whose inner work throws
 * leaves offices and users as they were, and which menus a user's roles let through. FailingChange
 * is plugged in through the in-memory config to make that inner work throw.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static soja.sysmanager.DbBackEnd.factory;
import static soja.sysmanager.DbBackEnd.ids;
import static soja.sysmanager.DbBackEnd.user;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.lang.cache.DataBuilder;

/**
 * The rules the database back end rests on: office ids by level (a move takes the offices below along), a move
 * that fails changes nothing, the menus a user's roles show.
 */
public class DbRulesTest {

	@Rule
	public DbBackEnd db = new DbBackEnd();

	@Test
	public void officeIdsTakeTwoCharactersALevelAndTheNextFreeNumber() throws Exception {
		OfficeManager offices = factory().getOfficeManager();
		Office east = offices.createOffice("00", "E", "东区");
		offices.createOffice("00", "W", "西区");
		Office team = offices.createOffice("0001", "E1", "东一队");
		offices.createOffice("0001", "E2", "东二队");
		// Deleting 0002 frees its number, and the next child of 00 takes 0002 again rather than
		// 0003.
		offices.deleteOffice(offices.getOffice("0002"));
		assertEquals("0002", offices.createOffice("00", "N", "北区").getOfficeId());
		assertEquals(List.of("000101", "000102"), ids(offices.getDirectSubOffices(east)));
		// Two characters per level: 000101 has six characters, so level 3.
		assertEquals(3, team.getOfficeLevel());

		// the new parent's first child has no users: the moved office takes the next number
		assertTrue(offices.setOfficeParent(offices.getOfficeByCode("E2"), team, 1));
		// E2 (000102) moves under the team 000101, which has no children yet, and becomes
		// 00010101; N (0002) then moves under east, where 000102 is free again.
		assertEquals("00010101", offices.getOfficeByCode("E2").getOfficeId());
		assertTrue(offices.setOfficeParent(offices.getOfficeByCode("N"), east, 1));
		assertEquals("000102", offices.getOfficeByCode("N").getOfficeId());

		// the offices below a moved office move with it
		assertTrue(offices.setOfficeParent(offices.getOfficeByCode("E1"), offices.getOfficeByCode("N"), 1));
		// E1 moves under N (000102) and becomes 00010201, and E2, still its child, follows to
		// 0001020101.
		assertEquals("00010201", offices.getOfficeByCode("E1").getOfficeId());
		assertEquals("0001020101", offices.getOfficeByCode("E2").getOfficeId());
	}

	/** The work run inside a move (config key config/className/changingParentOffice); this one fails. */
	public static class FailingChange implements DataBuilder {
		/**
		 * Throws for any key, naming the old office id from the parameters, so every move that
		 * runs this work fails.
		 */
		public Object buildData(String key, Map parameters) {
			throw new IllegalStateException("moving " + parameters.get("oldOfficeId") + " fails");
		}

		public void clearData() {
		}

		public void setDbConnection(DbConnection dbConnection) {
		}
	}

	@Test
	public void aMoveThatFailsLeavesTheOfficeItsUsersAndSystems() throws Exception {
		OfficeManager offices = factory().getOfficeManager();
		Office east = offices.createOffice("00", "E", "东区");
		offices.createOffice("00", "W", "西区");
		Office team = offices.createOffice("0001", "E1", "东一队");
		user("zhao", team, Permission.DATA_RIGHTS);
		// Registered only after the office and the user exist, so only the move below runs the
		// failing work.
		SojaProperties.getXMLParser(SojaProperties.getSojaConfigFileName("soja"))
				.setProperty("config.className.changingParentOffice", FailingChange.class.getName());
		try {
			// The inner IllegalStateException reaches the caller as UnauthorizedException.
			offices.setOfficeParent(team, offices.getOffice("0002"), 1);
			fail("the change after the move failed");
		} catch (UnauthorizedException expected) {
		}
		// The office id, the user's office and the sub-office list are all unchanged, so the move
		// was undone as a whole.
		assertEquals("000101", offices.getOfficeByCode("E1").getOfficeId());
		assertEquals("000101", factory().getUserManager().getUser("zhao").getOffice().getOfficeId());
		assertEquals(List.of("000101"), ids(offices.getSubOffices(east)));
	}

	@Test
	public void aUserSeesTheMenusThatNeedNoPermissionAndThoseItsRolesAllow() throws Exception {
		MenuManager menus = factory().getMenuManager();
		Menu main = menus.getMainMenu();
		menus.createMenu("help", "main", "帮助", "01", "", "", "", null);
		Menu report = menus.createMenu("report", "main", "报表", "02", "", "", "", Permission.DATA_RIGHTS);
		Menu setup = menus.createMenu("setup", "main", "设置", "03", "", "", "", Permission.SYSTEM_RIGHTS);
		Role clerk = factory().getRoleManager().createRole("clerk", "办事员", "", "1");
		menus.setRoles(report, new String[] { "clerk" });
		menus.setRoles(setup, new String[] { "clerk" });
		Office top = factory().getOfficeManager().getOffice("00");
		User kong = user("kong", top, Permission.READ_RIGHTS);
		factory().getPermissionsManager().setUserRole(kong, clerk, Permission.READ_RIGHTS);
		// Menus linked to the user's role appear whatever permission they were created with.
		assertEquals(List.of("help", "report", "setup"), ids(main.getSubMenus(DbBackEnd.authorize(kong))));

		// Raising the right the role needs on setup to data rights hides setup from a user who
		// holds the role with read rights only.
		factory().getPermissionsManager().setMenuRole(setup, clerk, Permission.DATA_RIGHTS);
		assertEquals(List.of("help", "report"), ids(main.getSubMenus(DbBackEnd.authorize(kong))));
		User cao = user("cao", top, Permission.SYSTEM_RIGHTS);
		// System rights without any role show only the menu that has no permission.
		assertEquals(List.of("help"), ids(menus.getAllSubMenus(DbBackEnd.authorize(cao))));
	}
}
