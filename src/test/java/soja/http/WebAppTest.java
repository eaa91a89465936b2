/*
 * Runs the shipped web application in the shared Jetty host and checks three things: the console's
 * commands before and after its own login, the headers and request log written by web.xml's
 * filters, and the timer the application starts.
 */
package soja.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import soja.base.SojaManagerFactory;
import soja.base.SojaProperties;
import soja.database.DbResource;
import soja.timer.SojaTimerManager;

/**
 * The shipped web application in Jetty: the console at /console, the filters of web.xml, the timer started with it.
 */
public class WebAppTest extends WebTestCase {

	@Test
	public void consoleRunsTheTypedCommandsOfItsForm() throws Exception {
		Browser browser = new Browser();
		// The console answers with its form and the command's output, written with &nbsp; in place
		// of spaces.
		String page = browser.post("/console", "command=show+ver");
		assertTrue(page, page.contains("<form name=\"formConsole\"") && page.contains("Version:&nbsp;soja&nbsp;1.0"));
		// Configuration and database commands require the console login first.
		assertTrue(browser.get("/console?command=show+config+soja.common.systemId").contains("please&nbsp;login&nbsp;at&nbsp;first!"));
		assertTrue(browser.post("/console", "command=clear+database").contains("please&nbsp;login&nbsp;at&nbsp;first!"));
		// The login holds for later requests from the same session.
		assertTrue(browser.post("/console", "command=login+system+manager").contains("[LOGIN]"));
		assertTrue(browser.get("/console?command=show+config+soja.common.systemId").contains("DLPP"));
		DbResource.createDbConnection(); // the application's pool
		page = browser.post("/console", "command=show+database");
		// The pool opened above is listed under key APP with user soja.
		assertTrue(page, page.contains("key=APP,&nbsp;userName=soja"));
		assertTrue(browser.post("/console", "command=clear+database").contains("clear&nbsp;database&nbsp;datacache&nbsp;finished!"));
		// the login is the session's
		assertFalse(new Browser().get("/console?command=show+ver").contains("[LOGIN]"));
	}

	@Test
	public void filtersSetNoCacheHeadersLogRequestsAndMarkPagesOfLoggedInUsers() throws Exception {
		Browser browser = new Browser();
		browser.get("/console");
		String page = browser.get("/console?command=show+log");
		// A fixed past Expires date makes every response stale at once. The two Cache-Control
		// values are compared as a set, so their order does not matter.
		assertEquals("Sat, 6 May 1995 12:00:00 GMT", browser.last.getHeaderField("Expires"));
		assertEquals(new HashSet<String>(Arrays.asList("no-store,no-cache,must-revalidate", "post-check=0, pre-check=0")),
				new HashSet<String>(browser.last.getHeaderFields().get("Cache-Control")));
		assertEquals("no-cache", browser.last.getHeaderField("Pragma"));
		assertTrue(page, page.startsWith("<b>Soja Console"));
		browser.get("/img/logo.gif");
		// Static files get none of the no-cache headers.
		assertNull(browser.last.getHeaderField("Pragma"));
		assertNull(browser.last.getHeaderField("Expires"));
		browser.get("/console/menu.js");

		browser.get("/web?do=login&userId=admin&password=manager&permission=1");
		page = browser.get("/console?command=show+ver");
		// Logging in through /web adds the logged-in marker to console pages as well, and logout
		// removes it.
		assertTrue(page, page.startsWith("<!-- /console -->\n<b>Soja Console"));
		browser.get("/web?do=logout");
		assertTrue(browser.get("/console").startsWith("<b>Soja Console"));

		// The request log starts with a server start line and a memory line. Each logged request
		// is a timestamp, a number, the client address, the path and the query.
		String log = new String(Files.readAllBytes(Paths.get(SojaProperties.getFileNameWithPath("sojaMemory.txt"))), "UTF-8");
		assertTrue(log, log.startsWith("# Web Server Start [") && log.contains("\n# maxMemory="));
		assertTrue(log, log.matches("(?s).*\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d+,127.0.0.1,/console,command=show\\+log\n.*"));
		// Static files and /web requests are not written to the log.
		assertFalse(log, log.contains("logo.gif") || log.contains("menu.js") || log.contains("/web"));
	}

	@Test
	public void theWebApplicationStartsTheTimer() {
		SojaTimerManager timers = (SojaTimerManager) SojaManagerFactory.getInstance().getSojaManager(SojaTimerManager.class);
		// The first timer task is the "web" task from the timer file written by WebTestCase.
		assertEquals("web", timers.getTimerTasks().get(0).getConfig().get("timer"));
	}
}
