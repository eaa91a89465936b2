package soja.http;

import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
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
		Server server = new Server(new InetSocketAddress("localhost", port));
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
