/*
 * Calls the host's Burlap services as a remote client would, against the database back end that
 * the DbBackEnd rule prepares for each test. The first test creates users and an authorization
 * locally. It then sends passport, role, menu and message calls through RemotePassportFactory and
 * the remote proxies, and checks their effects through the local factory. The second test points
 * the loaded soja config's passport factory at the XML one, then calls the text command service.
 * Its replies are strings of the form "S:code:payload" on success or "F:code:message" on failure.
 */
package soja.sysmanager.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static soja.sysmanager.DbBackEnd.factory;
import static soja.sysmanager.DbBackEnd.ids;
import static soja.sysmanager.DbBackEnd.system;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import com.caucho.burlap.client.BurlapProxyFactory;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.http.WebTestCase;
import soja.sysmanager.Authorization;
import soja.sysmanager.DbBackEnd;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageManager;
import soja.sysmanager.MessageModual;
import soja.sysmanager.Office;
import soja.sysmanager.Passport;
import soja.sysmanager.Role;
import soja.sysmanager.RoleManager;
import soja.sysmanager.User;
import soja.sysmanager.dbsupport.DbRole;
import soja.sysmanager.proxy.remote.RemoteMenuManagerProxy;
import soja.sysmanager.proxy.remote.RemoteMessageManagerProxy;
import soja.sysmanager.proxy.remote.RemoteRoleManagerProxy;
import soja.sysmanager.proxy.remote.RemoteRoleProxy;
import soja.sysmanager.webservice.impl.RemotePassportFactory;
import soja.sysmanager.xmlsupport.XmlPassportFactory;

/**
 * The Burlap services of the web host (web.xml /service/*) on the database back end, called as a client would:
 * the remote proxies and RemotePassportFactory through RemoteManager (soja.webservice.url), the text commands.
 */
public class RemoteServicesTest extends WebTestCase {
	/**
	 * The rule rebuilds the database state for each test; the statically imported factory(), ids()
	 * and system come from it.
	 */
	@Rule
	public DbBackEnd db = new DbBackEnd();

	@Test
	public void remoteProxiesCallTheHostsManagers() throws Exception {
		Office top = factory().getOfficeManager().getOffice("00");
		User wu = DbBackEnd.user("wu", top, Permission.SYSTEM_RIGHTS);
		User zhou = DbBackEnd.user("zhou", top, Permission.DATA_RIGHTS);
		Authorization authorization = DbBackEnd.authorize(wu);

		// The host grants an anonymous passport without any credentials.
		Passport anonymous = new RemotePassportFactory().createAnonymousPassport(null, null, system, null, "s1");
		assertEquals("匿名用户", anonymous.getUser().getUserName());
		try {
			// A named login goes through the host's licence check and is refused; the client sees
			// UndeclaredThrowableException, not the host's exception type, and any normal return
			// fails the test.
			new RemotePassportFactory().createPassport(null, null, system, "wu", "pw", null,
					"Id=1,Ip=127.0.0.1,ServerName=localhost,ServerPort=80");
			fail("the host's licence check refuses a named user");
		} catch (UndeclaredThrowableException refused) {
			// Burlap 2.1 cannot read an exception back on Java 17 (Throwable's fields)
		}

		RoleManager roles = new RemoteRoleManagerProxy(authorization);
		Role clerk = roles.createRole("clerk", "办事员", "", "1");
		// createRole returns a remote proxy, so the set call that follows goes to the host;
		// reading the role through the local DbRole confirms that the host stored the new name.
		assertTrue(clerk instanceof RemoteRoleProxy);
		clerk.set("文员", "收发", "2");
		assertEquals("文员", ((DbRole) factory().getRoleManager().getRole("clerk")).getRoleName());
		assertEquals(List.of("clerk"), ids(roles.getRoles()));

		MenuManager menus = new RemoteMenuManagerProxy(authorization);
		Menu report = menus.createMenu("report", "main", "报表", "02", "URL", "report.jsp", "", Permission.READ_RIGHTS);
		// set rewrites the link to month.jsp, and fetching the menu again through getMenu shows
		// that the host holds it.
		report.set("main", "月报", "02", "URL", "month.jsp", "", Permission.READ_RIGHTS);
		assertEquals("month.jsp", menus.getMenu("report").getOperatorLink());
		assertEquals("main", report.getParentMenu().getMenuId());
		// After clerk is linked to report, both clerk's menus and the main menu's sub-menus list
		// report alone.
		assertTrue(menus.setRoles(report, new String[] { "clerk" }));
		assertEquals(List.of("report"), ids(menus.getMenus(clerk)));
		assertEquals(List.of("report"), ids(menus.getSubMenus(menus.getMainMenu())));
		// Deleting clerk leaves the role list empty.
		assertTrue(roles.deleteRole("clerk"));
		assertEquals(List.of(), ids(roles.getRoles()));

		MessageManager messages = new RemoteMessageManagerProxy(authorization);
		// The message goes from wu to zhou; it is read back by its id and then found first in wu's
		// SEND box of USERMSG.
		String id = messages.createMessage(MessageModual.USERMSG, wu, zhou, "会议", "open", "下午开会").getMessageId();
		assertEquals("下午开会", messages.getMessage(wu, id).getText());
		List list = messages.getMessages(wu, MessageBox.SEND, MessageModual.USERMSG);
		assertEquals("会议", ((Message) list.get(0)).getSubject());
		messages.deleteMessage(wu, (Message) list.get(0));
		// After the delete, wu's message count with all filters null is zero.
		assertEquals(0, messages.getMessageCount(wu, null, null, null));
	}

	@Test
	public void commandsLogInAndReadUsersWithTheKey() throws Exception {
		DbBackEnd.user("wu", factory().getOfficeManager().getOffice("00"), Permission.DATA_RIGHTS);
		// the passports of sys_support.xml's user (the XML back end has no licence), the users of the database
		SojaProperties.getXMLParser(SojaProperties.getSojaConfigFileName("soja")).setProperty(
				"config.className.passportFactory", XmlPassportFactory.class.getName());
		SysManagerCommandService commands = (SysManagerCommandService) new BurlapProxyFactory().create(
				SysManagerCommandService.class, base + "/service/command");

		// A successful login answers "S:0:" followed by a hex key; substring(4) drops that
		// four-character prefix, so "S:0:ab12" gives "ab12".
		String login = commands.doEvent(null, "login", "systemId=DLPP,userId=admin,password=manager");
		assertTrue(login, login.matches("S:0:[0-9a-f]+"));
		String key = login.substring(4);
		String user = commands.doEvent(key, "getUser", "userId=wu");
		// The reply shows the user id upper-cased as WU although the user was created as "wu".
		assertTrue(user, user.startsWith("S:0:userId=WU,userName=wu 名,permission.advancedName=数据,"));
		assertTrue(user, user.endsWith(",officeId=00"));

		// An altered key gives code 1001, a missing user id 1002 and a missing password 1003;
		// thrown exceptions come back as code 9 followed by the exception class name.
		assertEquals("F:1001:没有认证信息", commands.doEvent("not" + key, "getUser", "userId=wu"));
		assertEquals("F:1002:用户没有提供", commands.doEvent(null, "login", "systemId=DLPP,password=manager"));
		assertEquals("F:1003:密码没有提供", commands.doEvent(null, "login", "systemId=DLPP,userId=admin"));
		assertTrue(commands.doEvent(null, "login", "systemId=DLPP,userId=admin,password=x").startsWith("F:9:soja.base.UnauthorizedException"));
		assertTrue(commands.doEvent(key, "getUser", "userId=li").startsWith("F:9:soja.sysmanager.UserNotFoundException"));
	}
}
