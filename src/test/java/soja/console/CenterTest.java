/*
 * Drives Center.main as a whole console. run swaps System.in for a stream that hands out one typed
 * line per read and then "exit", swaps System.out for a buffer, and returns everything printed.
 * The tests then search that text. Commands that change config or the database answer "please
 * login at first!" until "login system manager" has run in the same session.
 */
package soja.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.database.DbResource;
import soja.database.DbStatement;

/**
 * The typed-command console, run through Center.main on typed lines and the shipped configuration.
 */
public class CenterTest {

	/** Runs the console on the given lines (one line per read, as typed at a terminal), then "exit". */
	static String run(String... lines) {
		// Lines are handed out in order; once they run out, every read gets "exit", which ends
		// Center.main.
		final Iterator<String> typed = Arrays.asList(lines).iterator();
		InputStream in = new InputStream() {
			public int read() {
				// Single-byte reads report end of stream, so only the array read below hands out
				// lines.
				return -1;
			}

			public int read(byte[] b, int off, int len) {
				// One call returns one whole line with its newline, as a terminal read would.
				byte[] line = ((typed.hasNext() ? typed.next() : "exit") + "\n").getBytes();
				java.lang.System.arraycopy(line, 0, b, off, line.length);
				return line.length;
			}
		};
		InputStream oldIn = java.lang.System.in;
		PrintStream oldOut = java.lang.System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			java.lang.System.setIn(in);
			java.lang.System.setOut(new PrintStream(out, true));
			Center.main(new String[0]);
		} finally {
			java.lang.System.setIn(oldIn);
			java.lang.System.setOut(oldOut);
		}
		return out.toString();
	}

	@Test
	public void helpListsObjectsAndTheirCommands() {
		String out = run("help", "help config");
		assertTrue(out, out.contains(" config : manager config file") && out.contains(" ver : manager version"));
		assertTrue(out, out.contains(" show config [property key] : show property value"));
		assertTrue(out, out.contains(" clear config : clear config file in memory"));
	}

	@Test
	public void configShowsListsAndClearsTheShippedFileOnceLoggedIn() {
		String out = run("show config soja.common.systemId", "clear config", "show config soja.common.systemId");
		// All three commands are refused before login, so the message appears three times; the
		// split length minus one counts the occurrences.
		assertEquals(out, 3, out.split("please login at first!").length - 1);
		out = run("login system manager", "show config soja.common.systemId", "list config", "clear config", "list config",
				"logout system");
		assertTrue(out, out.contains("the value of key 'soja.common.systemId': DLPP"));
		// Two list commands run, but the file entry appears only once, so clear config dropped the
		// loaded file from memory.
		assertEquals(out, 1, out.split("SOJA_CONFIG.XML, buildDate=").length - 1);
	}

	@Test
	public void logWritesWhereTheConfigSaysAboveItsLevel() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		// FINE is below the configured INFO level, so only the second message may reach the file.
		SojaLog.log(SojaLevel.FINE, "below the level");
		SojaLog.log(SojaLevel.INFO, "at the level");
		String out = run("show log", "flush log", "reload log");
		assertTrue(out, out.contains("Soja LogLevel: INFO") && out.contains("Class: soja.log.ConfigLoggerManager"));
		assertTrue(out, out.contains("flush ok.") && out.contains("reload ok."));
		// The log file is named by today's date under the soja root; the "flush log" sent through
		// run writes pending entries before the file is read here.
		File file = new File(SojaProperties.getSojaRoot() + "/log/soja" + DateUtils.formatDate("yyyyMMdd") + ".txt");
		String log = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(log, log.contains("[DLPP] at the level"));
		assertFalse(log, log.contains("below the level"));
	}

	@Test
	public void systemShowsLoginsAndLogsOut() {
		String out = run("show system", "login system wrong", "login system manager", "logout system");
		// "show system" answers without login.
		assertTrue(out, out.contains("systemId: DLPP") && out.contains("configFile: "));
		// The wrong password is rejected before the right one is accepted.
		assertTrue(out, out.indexOf("Invalid password!") < out.indexOf("Login successfully!"));
		assertTrue(out, out.contains("logoutted!"));
	}

	static int cachedRows(DbStatement dbs) throws Exception {
		// Caches the ConsoleTest query result for five minutes, so later counts stay stale until
		// the cache is cleared.
		dbs.enableDataCache("ConsoleTest", "5m");
		return dbs.executeDbQuery("Select * From ConsoleTest").getRowCount();
	}

	@Test
	public void databaseShowsThePoolAndClearsItsCacheOnceLoggedIn() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		DbStatement dbs = DbResource.createDbConnection().createDbStatement();
		dbs.execute(new String[] { "Drop Table If Exists ConsoleTest", "Create Table ConsoleTest (id int)" });
		// This count caches 0 rows. After the insert it stays 0, because clear database was
		// refused without login; only the logged-in clear lets the count reach 1.
		assertEquals(0, cachedRows(dbs));
		dbs.executeUpdate("Insert Into ConsoleTest Values (1)");
		String out = run("show database", "clear database");
		// The pool listing needs no login and must show the APP pool with no active and at least
		// one idle connection.
		assertTrue(out, out.matches("(?s).*1\\) key=APP, userName=soja, numActive=0, numIdle=[1-9].*") && out.contains("please login at first!"));
		assertEquals(0, cachedRows(dbs));
		out = run("login system manager", "clear database", "logout system");
		assertTrue(out, out.contains("clear database datacache finished!"));
		assertEquals(1, cachedRows(dbs));
	}

	@Test
	public void verShowsTheVersion() {
		// "show ver" answers without login.
		assertTrue(run("show ver").contains("Version: soja 1.0"));
	}

	@Test
	public void wrongCommandsGetTheConsoleAnswer() {
		String out = run("foo bar", "config");
		// An unknown command is echoed back, and a bare object name is answered as an object.
		assertTrue(out, out.contains("command [foo bar] is not valid!"));
		assertTrue(out, out.contains("config is an object"));
	}
}
