/*
 * Exercises the database-backed managers end to end. The DbBackEnd rule switches the config to the
 * Db classes and rebuilds the tables from the shipped SQL before each test. The tests then create
 * users, offices, roles, menus, messages, alerts and work records through the factory and read
 * them back. The static helpers come from DbBackEnd: user creates and rereads a user, authorize
 * wraps one in an Authorization, and ids turns results into id lists so that content and order are
 * compared in one assertion.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static soja.sysmanager.DbBackEnd.factory;
import static soja.sysmanager.DbBackEnd.ids;
import static soja.sysmanager.DbBackEnd.system;
import static soja.sysmanager.DbBackEnd.user;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.sysmanager.dbsupport.DbAlert;
import soja.sysmanager.dbsupport.DbRole;
import soja.sysmanager.dbsupport.DbUserExtractor;
import soja.sysmanager.impl.SystemInfoImpl;

/**
 * The database back end (SOJA_CONFIG.XML's config/className/* naming the Db classes) on PostgreSQL,
 * with users, offices, roles and menus made through the managers.
 */
public class DbBackEndTest {

	/**
	 * A fresh rule per test: before() drops and recreates the tables and after() clears the
	 * config, so no test sees another's rows.
	 */
	@Rule
	public DbBackEnd db = new DbBackEnd();

	@Test
	public void loginRefusesNamedUsersUnlicensedAndAuthorizesTheAnonymousUser() throws Exception {
		user("wang", factory().getOfficeManager().getOffice("00"), Permission.DATA_RIGHTS);
		String session = "Id=s1,Ip=127.0.0.1,ServerName=localhost,ServerPort=8080";
		// Each entry holds a user id, a password and the exact message the UnauthorizedException
		// must carry: one for the existing user refused by the licence check, one for an unknown
		// user.
		for (String[] login : new String[][] { { "wang", "pw", "内部错误" }, { "nobody", "pw", "用户认证失败" } }) {
			try {
				PassportFactory.getPassport((HttpServletRequest) null, system, login[0], login[1], null, session);
				fail("no licence: " + login[0]);
			} catch (UnauthorizedException e) {
				assertEquals(login[2], e.getMessage());
			}
		}

		// The anonymous passport needs no password, and its key string logs in again on its own
		// with a null password.
		Passport anonymous = PassportFactory.getAnonymousPassport((HttpServletRequest) null, system, null, session);
		assertEquals("匿名用户", anonymous.getUser().getUserName());
		assertEquals("匿名用户", PassportFactory.getPassport((HttpServletRequest) null, system, anonymous.getKeyStr(), null, session)
				.getUser().getUserId());
		// The anonymous user belongs to the top office and has read rights only.
		Authorization authorization = AuthorizationFactory.getAuthorization(system, anonymous);
		assertEquals("总单位", authorization.getUser().getOffice().getOfficeName());
		assertEquals(Permission.READ_RIGHTS, authorization.getUser().getPermission());
	}

	@Test
	public void usersAreCreatedChangedListedAndGivenSystems() throws Exception {
		UserManager users = factory().getUserManager();
		Office branch = factory().getOfficeManager().createOffice("00", "B1", "一分部");
		users.createUser("zhang", "张三", "pw1", branch);
		// Lookups ignore case: the user is created in lower case and fetched with a capital first
		// letter.
		User zhang = users.getUser("Zhang");
		assertEquals("张三", zhang.getUserName());
		assertEquals("一分部", zhang.getOffice().getOfficeName());
		// A new user gets data rights by default.
		assertEquals(Permission.DATA_RIGHTS, zhang.getPermission());

		zhang.setUserName("张三丰");
		zhang.setPassword("pw2");
		users.updateUserPermission(zhang, Permission.DBA_RIGHTS);
		zhang = users.getUser("ZHANG");
		assertEquals("张三丰", zhang.getUserName());
		assertEquals(Permission.DBA_RIGHTS, zhang.getPermission().getAdvanced());
		// Only the newest password passes the extractor's check.
		assertTrue(new DbUserExtractor().checkPassword(zhang, "pw2"));
		assertFalse(new DbUserExtractor().checkPassword(zhang, "pw1"));

		user("li", factory().getOfficeManager().getOffice("00"), Permission.READ_RIGHTS);
		Role clerk = factory().getRoleManager().createRole("clerk", "办事员", "", "1");
		factory().getPermissionsManager().setUserRole(zhang, clerk, Permission.DATA_RIGHTS);
		// User lists come back as upper-case ids in id order, not in creation order.
		assertEquals(List.of("LI", "ZHANG"), ids(users.getUsers()));
		assertEquals(List.of("ZHANG"), ids(users.getUsers(branch)));
		assertEquals(List.of("ZHANG"), ids(users.getUsers(clerk)));

		assertEquals(List.of("DLPP"), users.getUserSystemIds(zhang));
		// Revoking the system moves the user from getUsers to getUsersOutside; assigning it again
		// brings the user back.
		assertTrue(zhang.revokeSystem(system));
		assertEquals(List.of(), users.getUserSystemIds(zhang));
		assertEquals(List.of("LI"), ids(users.getUsers()));
		assertEquals(List.of("ZHANG"), ids(users.getUsersOutside()));
		assertTrue(users.assignSystem(zhang, system));
		assertEquals(List.of("LI", "ZHANG"), ids(users.getUsers()));
	}

	@Test
	public void anUnknownUserOutsideTheSystemIsNotFound() throws Exception {
		try {
			factory().getUserManager().getUserOutside("nobody");
			fail("no such user");
		} catch (UserNotFoundException expected) {
		}
	}

	@Test
	public void anOfficeContainsOnlyTheOfficesBelowIt() throws Exception {
		OfficeManager offices = factory().getOfficeManager();
		for (int i = 1; i <= 10; i++)
			offices.createOffice("00", "C" + i, "区" + i);
		Office team = offices.createOffice("0001", "C1T", "一区一队");
		// A child id is the parent id plus a two-character number: 0001 + 01 = 000101.
		assertEquals("000101", team.getOfficeId());
		// The sibling area 0010 does not contain the team; only its parent 0001 does.
		assertFalse(offices.getOffice("0010").contains(team));
		assertTrue(offices.getOffice("0001").contains(team));
	}

	@Test
	public void officesAreCreatedRenamedMovedGivenUsersAndSystemsAndDeleted() throws Exception {
		OfficeManager offices = factory().getOfficeManager();
		Office east = offices.createOffice("00", "E", "东区");
		Office west = offices.createOffice("00", "W", "西区");
		Office team = offices.createOffice(east.getOfficeId(), "E1", "东一队");
		assertTrue(team.setOfficeName("东一组"));
		assertEquals("东一组", offices.getOfficeByCode("E1").getOfficeName());

		User zhao = user("zhao", team, Permission.DATA_RIGHTS);
		// Moving the team under the west office (0002) renumbers it to 000201, and its user's
		// office id follows.
		assertTrue(offices.setOfficeParent(team, west, 1));
		team = offices.getOfficeByCode("E1");
		assertEquals("000201", team.getOfficeId());
		assertEquals("000201", factory().getUserManager().getUser("zhao").getOffice().getOfficeId());
		assertEquals(List.of(), offices.getSubOffices(east));
		assertEquals("西区", team.getOfficeParent().getOfficeName());

		try {
			offices.deleteOffice(team);
			fail("an office with users stays");
		} catch (UnauthorizedException e) {
			assertTrue(e.getMessage().contains("存在属于该单位的用户"));
		}
		// Taking the user out of the office also leaves the user with no systems.
		assertTrue(team.revokeUser(zhao));
		assertEquals(List.of(), factory().getUserManager().getUserSystemIds(zhao));
		// The user goes to the top office, so only the sub-office rule can block the next delete.
		assertTrue(offices.getOffice("00").assignUser(zhao));
		try {
			offices.deleteOffice(west);
			fail("an office with sub-offices stays");
		} catch (UnauthorizedException e) {
			assertTrue(e.getMessage().contains("该单位存在子单位"));
		}

		// Once the team is moved from this system to another, 00 lists only the two areas as
		// sub-offices, while getOfficeOutside still finds the team by its id.
		SystemInfo other = new SystemInfoImpl("OTHER", "其它系统");
		assertTrue(team.revokeSystem(system));
		assertTrue(team.assignSystem(other));
		assertEquals(List.of("0001", "0002"), ids(offices.getSubOffices(offices.getOffice("00"))));
		assertEquals("000201", offices.getOfficeOutside("000201").getOfficeId());
		offices.deleteOffice(offices.getOfficeOutside("000201"));
		assertTrue(team.assignSystem(system));
		// Back in this system and with no users or sub-offices, the team can be deleted, and a
		// later lookup throws OfficeNotFoundException.
		offices.deleteOffice(team);
		try {
			offices.getOffice("000201");
			fail("deleted");
		} catch (OfficeNotFoundException expected) {
		}
	}

	@Test
	public void rolesAreCreatedChangedListedAndDeleted() throws Exception {
		RoleManager roles = factory().getRoleManager();
		roles.createRole("r1", "办事员", "", "1");
		roles.createRole("r2", "审核员", "审核", "2");
		try {
			roles.createRole("r1", "另一个", "", "9");
			fail("the id is taken");
		} catch (RoleAlreadyExistsException expected) {
		}
		// After r1's last value goes from 1 to 3, against r2's 2, the list reads r2 then r1.
		roles.getRole("r1").set("科员", "办事", "3");
		assertEquals("科员", ((DbRole) roles.getRole("r1")).getRoleName());
		assertEquals(List.of("r2", "r1"), ids(roles.getRoles()));

		User sun = user("sun", factory().getOfficeManager().getOffice("00"), Permission.DATA_RIGHTS);
		factory().getPermissionsManager().setUserRole(sun, roles.getRole("r2"), Permission.DATA_RIGHTS);
		assertEquals(List.of("r2"), ids(roles.getRoles(sun)));
		// Deleting a role also drops it from the user's roles; getRole then throws
		// RoleNotFoundException.
		assertTrue(roles.deleteRole("r2"));
		assertEquals(List.of("r1"), ids(roles.getRoles()));
		assertEquals(List.of(), ids(roles.getRoles(sun)));
		try {
			roles.getRole("r2");
			fail("deleted");
		} catch (RoleNotFoundException expected) {
		}
	}

	@Test
	public void menusAreCreatedMovedGivenRolesAndShownByPermission() throws Exception {
		MenuManager menus = factory().getMenuManager();
		Menu main = menus.getMainMenu();
		menus.createMenu("work", "main", "业务", "01", "", "", "", null);
		Menu report = menus.createMenu("report", "main", "报表", "02", "URL", "report.jsp", "", Permission.READ_RIGHTS);
		Menu setup = menus.createMenu("setup", "work", "设置", "03", "URL", "setup.jsp", "", Permission.DATA_RIGHTS);
		assertEquals(List.of("setup"), ids(menus.getMenu("work").getSubMenus()));
		// Moved from work to main, setup comes after main's two earlier children, and a fresh
		// lookup reports main as its parent.
		assertTrue(menus.moveTo(setup, main));
		assertEquals(List.of("work", "report", "setup"), ids(main.getSubMenus()));
		assertEquals("main", menus.getMenu("setup").getParentMenuId());

		Role clerk = factory().getRoleManager().createRole("clerk", "办事员", "", "1");
		// setRoles links the menu and the role both ways: the menu lists the role and the role
		// lists the menu.
		assertTrue(menus.setRoles(report, new String[] { "clerk" }));
		assertEquals(List.of("clerk"), ids(menus.getRoles("report")));
		assertEquals(List.of("report"), ids(menus.getMenus(clerk)));

		User qian = user("qian", factory().getOfficeManager().getOffice("00"), Permission.READ_RIGHTS);
		factory().getPermissionsManager().setUserRole(qian, clerk, Permission.READ_RIGHTS);
		Authorization authorization = DbBackEnd.authorize(qian);
		// The reader holding the clerk role sees work, which has no permission, and report, which
		// is linked to clerk, but not setup, which is linked to no role of this user;
		// getAllSubMenus gives the same list.
		assertEquals(List.of("work", "report"), ids(main.getSubMenus(authorization)));
		assertEquals(List.of("work", "report"), ids(menus.getAllSubMenus(authorization)));
	}

	@Test
	public void messagesAreWrittenReadChangedListedAndDeleted() throws Exception {
		Office top = factory().getOfficeManager().getOffice("00");
		User zhou = user("zhou", top, Permission.DATA_RIGHTS);
		User wu = user("wu", top, Permission.DATA_RIGHTS);
		MessageManager messages = factory().getMessageManager();
		String id = messages.createMessage(MessageModual.USERMSG, zhou, wu, "会议", "open", "下午开会").getMessageId();
		// Counted with MessageRead.parse("Y"), the sender's send box holds 1 right after sending
		// and 0 once getMessage has fetched the message, so fetching changes the state this count
		// filters on.
		assertEquals(1, messages.getMessageCount(zhou, MessageBox.SEND, MessageModual.USERMSG, MessageRead.parse("Y")));

		Message message = messages.getMessage(zhou, id);
		assertEquals("下午开会", message.getText());
		assertEquals("WU", message.getToUserId());
		assertEquals(0, messages.getMessageCount(zhou, MessageBox.SEND, MessageModual.USERMSG, MessageRead.parse("Y")));
		// set rewrites the message in place; both getMessage and getMessages return the new
		// subject and text.
		assertTrue(message.set(MessageModual.USERMSG, wu, "会议改期", "open", "明天开会"));
		assertEquals("明天开会", messages.getMessage(zhou, id).getText());
		List list = messages.getMessages(zhou, MessageBox.SEND, MessageModual.USERMSG);
		assertEquals("会议改期", ((Message) list.get(0)).getSubject());
		assertEquals(1, list.size());

		messages.deleteMessage(zhou, message);
		assertEquals(0, messages.getMessageCount(zhou, null, null, null));
	}

	@Test
	public void alertsTakeTheirCountsAndWorkRecordsAreKept() throws Exception {
		Office top = factory().getOfficeManager().getOffice("00");
		User zheng = user("zheng", top, Permission.DATA_RIGHTS);
		User feng = user("feng", top, Permission.DATA_RIGHTS);
		AlertManager alerts = factory().getAlertManager();
		alerts.insertAlert("todo", 1, "@UserName@: @countByUser@ 件待办", "", "CountByUser", "todo.jsp?u=@UserId@", "_self");
		alerts.insertAlert("office", 2, "@OfficeName@ 共 @CountByOffice@ 件", "@OfficeName@ 无待办", "@CountByOffice@", "", "");
		alerts.setAlert(zheng, "todo", 2);
		alerts.setAlert(zheng, "office", 1);
		alerts.setAlert(feng, "office", 4);
		alerts.setAlert(zheng, "todo", 3);
		assertEquals("zheng 名: 3 件待办|todo.jsp?u=ZHENG|true 总单位 共 5 件||true", alerts(alerts.getAlerts(zheng)));
		assertEquals("|todo.jsp?u=FENG|false 总单位 共 5 件||true", alerts(alerts.getAlerts(feng)));
		alerts.updateAlert("office", 2, "", "@OfficeName@ 无待办", "@CountByOffice@", "", "");
		// With its main text emptied, the office alert is no longer shown, even though the office
		// count is still 5.
		assertEquals("|todo.jsp?u=FENG|false ||false", alerts(alerts.getAlerts(feng)));

		WorkRecordManager records = factory().getWorkRecordManager();
		// With the table dropped, the first write returns false; the later writes return true and
		// are listed below, so the table is there again after the failure.
		DbResource.createSysDbConnection().createDbStatement().execute("Drop Table DfcWorkRecord");
		assertFalse(records.createWorkRecord(system, zheng, WorkRecordFlag.SPECIAL, "系统管理", "建表前"));
		assertTrue(records.createWorkRecord(system, zheng, WorkRecordFlag.SPECIAL, "系统管理", "建立用户 FENG"));
		assertTrue(records.createWorkRecord(system, zheng, WorkRecordFlag.SPECIAL, "系统管理", "删除用户 FENG"));
		assertTrue(records.createWorkRecord(system, null, WorkRecordFlag.SPECIAL, "系统管理", "建立用户 WANG"));
		// Filtered by user, module and info text, only one record matches; the record with a null
		// user fails the user filter.
		List<WorkRecord> list = records.getWorkRecords(zheng, "系统管理", "建立");
		assertEquals(1, list.size());
		assertEquals("ZHENG 总单位 S 建立用户 FENG", list.get(0).getUserId() + " " + list.get(0).getOfficeName() + " "
				+ list.get(0).getWorkRecordFlag().getValue() + " " + list.get(0).getInfo());
		assertEquals(3, records.getWorkRecords(null, null, null).size());
	}

	/**
	 * Joins each alert's text, URL and shown flag with bars and the alerts with spaces; trim
	 * removes the leading space, so an empty list gives an empty string.
	 */
	static String alerts(List alerts) {
		String s = "";
		for (Object o : alerts) {
			DbAlert alert = (DbAlert) o;
			s += " " + alert.getAlertText() + "|" + alert.getAlertUrl() + "|" + alert.isShow();
		}
		return s.trim();
	}
}
