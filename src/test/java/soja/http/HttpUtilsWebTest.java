/*
 * Drives HttpUtils, PageNoUtils, UserAgent and TimeStamp through HelperServlet over real HTTP with
 * WebTestCase's Browser. Each test builds state on the database back end supplied by the DbBackEnd
 * rule, then reads the servlet's plain-text answers. Session cookies carried by the Browser join
 * the login, user, menu and logout requests.
 */
package soja.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static soja.sysmanager.DbBackEnd.factory;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import soja.base.Permission;
import soja.base.SojaManagerFactory;
import soja.base.SojaProperties;
import soja.base.SojaVersion;
import soja.sysmanager.DbBackEnd;
import soja.sysmanager.Menu;
import soja.sysmanager.Online;
import soja.sysmanager.OnlineManager;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.Role;
import soja.sysmanager.User;
import soja.sysmanager.xmlsupport.XmlPassportFactory;

/**
 * HttpUtils' login and session authorization, the pager, UserAgent and TimeStamp, from the tests' page
 * (HelperServlet at /web) in the web host, on the database back end.
 */
public class HttpUtilsWebTest extends WebTestCase {
	@Rule
	public DbBackEnd db = new DbBackEnd();

	@Test
	public void loginKeepsTheAuthorizationInTheSessionAndItsKeyInACookie() throws Exception {
		// sys_support.xml's user logs in (the XML back end's passports have no licence)
		SojaProperties.getXMLParser(SojaProperties.getSojaConfigFileName("soja")).setProperty(
				"config.className.passportFactory", XmlPassportFactory.class.getName());
		Browser browser = new Browser();
		assertEquals("none", browser.get("/web?do=user"));
		// A wrong password fails with an exception that has no message.
		assertEquals("UnauthorizedException: null", browser.get("/web?do=login&userId=admin&password=x&permission=1"));
		assertEquals("admin", browser.get("/web?do=login&userId=admin&password=manager&permission=4"));
		// Keeps only the part of the session id before the first dot, which is the form used in
		// the cookie name and as the OnlineManager key.
		String session = browser.cookies.get("JSESSIONID").replaceAll("\\..*", "");
		String cookie = "SOJA_SESSION.DLPP.p:application.s:" + session + "_cookie";
		// 86400 seconds keeps the authorization cookie for one day.
		assertTrue(browser.last.getHeaderField("Set-Cookie"), browser.last.getHeaderField("Set-Cookie").contains("Max-Age=86400"));
		// Strips the surrounding quotes and halves doubled backslashes, so the key can be sent
		// back as _keyStr.
		String key = browser.cookies.get(cookie).replaceAll("^\"|\"$", "").replace("\\\\", "\\");

		// Pages of a logged-in user are prefixed with a comment naming the request path.
		assertEquals("<!-- /web -->\nadmin", browser.get("/web?do=user"));
		Online online = ((OnlineManager) SojaManagerFactory.getInstance().getSojaManager(OnlineManager.class)).getOnlines().get(session);
		assertEquals("admin", online.getUser().getUserId());
		// The Online entry records the last request path as its trace.
		assertEquals("/web", online.getTrace().getUri());
		// the key logs in again, in its own session only
		assertEquals("<!-- /web -->\nadmin", browser.get("/web?do=user&_keyStr=" + URLEncoder.encode(key, "UTF-8")));
		// A fresh browser has a different session, so the same key authorizes nobody there.
		assertEquals("none", new Browser().get("/web?do=user&_keyStr=" + URLEncoder.encode(key, "UTF-8")));

		browser.get("/web?do=logout");
		// Logout sends an empty cookie value, which the Browser treats as a deletion.
		assertEquals(null, browser.cookies.get(cookie));
		assertEquals("none", browser.get("/web?do=user"));
	}

	@Test
	public void anonymousUsersGetTheirMenusPermissionAndNamedUsersMeetTheLicenceCheck() throws Exception {
		DbBackEnd.user("wu", factory().getOfficeManager().getOffice("00"), Permission.DATA_RIGHTS);
		// A named user created on this back end fails the licence check at login.
		assertEquals("UnauthorizedException: 内部错误", new Browser().get("/web?do=login&userId=wu&password=pw&permission=1"));

		Browser browser = new Browser();
		assertEquals("匿名用户", browser.get("/web?do=anonymous"));
		Menu report = factory().getMenuManager().createMenu("report", "main", "报表", "02", "URL", "report.jsp", "", Permission.READ_RIGHTS);
		Role clerk = factory().getRoleManager().createRole("clerk", "办事员", "", "1");
		factory().getPermissionsManager().setMenuRole(report, clerk, Permission.DATA_RIGHTS);
		User anonymous = PassportFactory.getAnonymousPassport(null, DbBackEnd.system, null, null).getUser();
		factory().getPermissionsManager().setUserRole(anonymous, clerk, Permission.READ_RIGHTS);
		// Without _menuId the anonymous user's permission has value 1. Naming the report menu
		// gives 2, through the clerk role granted above.
		assertEquals("<!-- /web -->\n1", browser.get("/web?do=menu"));
		assertEquals("<!-- /web -->\n2", browser.get("/web?do=menu&_menuId=report"));
		// The servlet reports the exception class name as text.
		assertTrue(browser.get("/web?do=menu&_menuId=none").contains("MenuNotFoundException"));
	}

	@Test
	public void pagerUserAgentAndTimeStampWriteTheirTexts() throws Exception {
		Browser browser = new Browser();
		assertEquals("[<b>1</b>] ", browser.get("/web?do=pager&mode=1&last=1&page=1"));
		// For page 10 of 20, mode 1 shows first and last links, ellipses, and a window from page 6
		// to page 14 with the current page in brackets.
		String pages = browser.get("/web?do=pager&mode=1&last=20&page=10");
		assertTrue(pages, pages.startsWith("<a href=\"web?do=pager&page=1\" title=\"首页\">[1]</a>  ... <a href=\"web?do=pager&page=6\""));
		assertTrue(pages, pages.contains(" [<b>10</b>] ") && pages.endsWith("[14]</a>  ... <a href=\"web?do=pager&page=20\" title=\"尾页\">[20]</a> "));
		// Mode 2 writes the current page in bold without brackets, and adds a ten-pages-back link,
		// here from page 23 to page 11.
		pages = browser.get("/web?do=pager&mode=2&last=30&page=23");
		assertTrue(pages, pages.contains("<a href=\"web?do=pager&page=11\" title=\"上十页\">") && pages.contains(" <b>23</b> ")
				&& pages.contains("title=\"\">30</a>  <font face=webdings>8</font> "));

		// Only the major version is kept: "MSIE 6.0" gives "MSIE 6", and Windows NT 5.1 gives
		// "Windows NT".
		assertEquals("MSIE 6/Windows NT", agent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"));
		assertEquals("MSIE 4/Windows 95", agent("Microsoft Internet Explorer/4.0b1 (Windows 95)"));
		assertEquals("Opera 9/Linux", agent("Opera/9.80 (X11; Linux x86_64; U; en) Presto/2.2.15 Version/10.00"));
		assertEquals("Opera 1/Windows NT", agent("Mozilla/5.0 (Windows NT 6.0; U; en; rv:1.8.1) Gecko/20061208 Firefox/2.0.0 Opera 10.00"));
		assertEquals("Netscape 5/Mac PowerPC", agent("Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en)"));

		// With no public path files, the stamp reports nothing.
		assertEquals("", browser.get("/web?do=stamp"));
		File publicPath = Files.createTempDirectory("public").toFile();
		SojaProperties.getXMLParser(SojaProperties.getSojaConfigFileName("soja")).setProperty("common.publicPath",
				publicPath.getPath());
		// A file named after the request path marks this program as outdated.
		new File(publicPath, "web").createNewFile();
		assertEquals("本程序(/web)版本过期!", browser.get("/web?do=stamp"));
		// A directory whose version follows soja's own plus a trailing "9" (for example soja_1.09
		// after "soja 1.0") marks Soja itself as outdated.
		new File(publicPath, "soja_" + SojaVersion.getVersion().replace("soja ", "") + "9").mkdir();
		assertEquals("Soja版本过期!", browser.get("/web?do=stamp"));
	}

	/**
	 * A new browser, so only the User-Agent header and no cookies are sent.
	 */
	private String agent(String userAgent) throws Exception {
		Browser browser = new Browser();
		browser.headers.put("User-Agent", userAgent);
		return browser.get("/web?do=agent");
	}
}
