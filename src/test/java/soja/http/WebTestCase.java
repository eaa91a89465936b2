/*
 * Starts soja's web application once per JVM in Jetty on a free port, adds HelperServlet at /web,
 * and before each test points the webservice.url setting at this host. Browser sends requests with
 * its stored cookies and headers and keeps the Set-Cookie answers, so consecutive calls share one
 * server session.
 */
package soja.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;

import soja.base.SojaProperties;
import soja.timer.SojaTimerManagerTest;

/**
 * soja's web application in Jetty on a free localhost port (started once for all web tests, with a timer to start),
 * the tests' page HelperServlet at /web, and a browser that keeps its cookies. The remote clients' setting soja.webservice.url
 * points at this host.
 */
public abstract class WebTestCase {
	/**
	 * Shared by every subclass; null until the first test starts the host.
	 */
	private static Server server;
	protected static String base;

	@Before
	public void startHost() throws Exception {
		// The lock and the null check make the host start at most once, even when tests run
		// concurrently.
		synchronized (WebTestCase.class) {
			if (server == null) {
				// a timer for the web application to start: SojaTimerManagerTest's ticker every second
				SojaProperties.setProperties("propertiesFromFile=true");
				// The timer file must exist while the application starts, since that is when it is
				// read; afterwards it is deleted.
				File timers = new File(SojaProperties.getFileNameWithPath(SojaProperties.getSystemId() + "_timer.xml"));
				Files.write(timers.toPath(), ("<soja><timer><web timerTask=\"" + SojaTimerManagerTest.Ticker.class.getName()
						+ "\" schedule=\"soja.timer.schedule.PeriodSchedule\" period=\"1\"/></timer></soja>").getBytes("UTF-8"));
				// Port 0 makes Jetty pick a free port, which the real one is read back from below.
				server = WebHost.start(0);
				timers.delete();
				((WebAppContext) server.getHandler()).addServlet(HelperServlet.class, "/web");
				base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			}
		}
		// Set before every test, not only at start-up, so this setting always names this host's
		// service path.
		SojaProperties.getXMLParser(SojaProperties.getSojaConfigFileName("soja")).setProperty("webservice.url",
				base + "/service/sysManager");
	}

	/** A browser: sends back the cookies it was given, and its headers. */
	public static class Browser {
		/**
		 * Cookies keep their insertion order when sent back.
		 */
		public final Map<String, String> cookies = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		/**
		 * The last connection, kept so tests can read response headers.
		 */
		public HttpURLConnection last;

		public String get(String path) throws Exception {
			return send(path, null);
		}

		public String post(String path, String form) throws Exception {
			return send(path, form);
		}

		private String send(String path, String form) throws Exception {
			last = (HttpURLConnection) new URL(base + path).openConnection();
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet())
				cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
			if (cookie.length() > 0)
				last.setRequestProperty("Cookie", cookie.toString());
			for (Map.Entry<String, String> e : headers.entrySet())
				last.setRequestProperty(e.getKey(), e.getValue());
			// A form turns the request into a urlencoded POST.
			if (form != null) {
				last.setDoOutput(true);
				last.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = last.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws from getInputStream on status 400 and above, so error
			// bodies are read from the error stream, which can be null.
			InputStream in = last.getResponseCode() < 400 ? last.getInputStream() : last.getErrorStream();
			List<String> setCookies = last.getHeaderFields().get("Set-Cookie");
			for (int i = 0; setCookies != null && i < setCookies.size(); i++) {
				// Keeps only the name=value pair and ignores the cookie's attributes.
				String c = setCookies.get(i).split(";")[0];
				String name = c.substring(0, c.indexOf('=')), value = c.substring(c.indexOf('=') + 1);
				// An empty or "" value is taken as the server deleting the cookie.
				if (value.isEmpty() || value.equals("\"\""))
					cookies.remove(name);
				else
					cookies.put(name, value);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		}
	}
}
