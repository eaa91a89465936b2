package soja.http;

import java.net.URL;

import org.eclipse.jetty.http.CookieCompliance;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import soja.base.SojaProperties;
import soja.sysmanager.webservice.RemoteManager;

/**
 * soja's web host: Jetty 9.4 runs the shipped web application (src/main/webapp, WEB-INF/web.xml) on localhost, at
 * the port of the setting soja.webservice.url. README: mvn -q process-test-classes exec:exec@web
 */
public class WebHost {

	/**
	 * Starts the web application at the root path on localhost:port (0: a free port).
	 */
	public static Server start(int port) throws Exception {
		// soja's cookie names hold ':' (HttpUtils: SOJA_SESSION.<system>.p:application.s:<session>_cookie), as the
		// servlet containers of its time took them
		System.setProperty("org.glassfish.web.rfc2109_cookie_names_enforced", "false");
		HttpConfiguration http = new HttpConfiguration();
		http.setRequestCookieCompliance(CookieCompliance.RFC2965);
		http.setResponseCookieCompliance(CookieCompliance.RFC2965);
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(http));
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		// soja's classes come from the class path, the same as the host's
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		int port = new URL(SojaProperties.getProperty(RemoteManager.URLKEY)).getPort();
		Server server = start(port);
		System.out.println("soja web host: http://localhost:" + port + "/console (Ctrl-C stops it)");
		server.join();
	}
}
