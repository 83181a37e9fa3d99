package app.backup;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.xml.DOMConfigurator;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the webapp once per JVM in embedded Jetty on 127.0.0.1 (a free port), sharing the test
 * class path so that the tests see the app's statics. The app looks for its log settings beside
 * WEB-INF/classes, which the test class path lacks, so logging is set up here under target/logs.
 */
public final class TestApp {

	private static Server server;

	private TestApp() {
	}

	static synchronized Server server() {
		if (server == null) {
			String logs = new File("target/logs").getAbsolutePath();
			System.setProperty("logs.home", logs);
			DOMConfigurator.configure("target/classes/log4j-config.xml");
			try {
				// Port 0 lets the OS choose a free port; baseUrl reads the real one back.
				Server s = new Server(new InetSocketAddress("127.0.0.1", 0));
				WebAppContext web = new WebAppContext();
				web.setContextPath("/");
				// A copy of the webapp, since the app writes its plugin files under the webapp root.
				Path webapp = Paths.get("target/test-webapp");
				Files.createDirectories(webapp.resolve("WEB-INF"));
				for (String name : new String[] {"web.xml", "queue.xml"}) {
					Files.copy(Paths.get("src/main/webapp/WEB-INF", name), webapp.resolve("WEB-INF/" + name), StandardCopyOption.REPLACE_EXISTING);
				}
				web.setResourceBase(webapp.toString());
				// Parent-first loading makes the app use the test class path's classes, so
				// ServiceRegistry's statics are the ones the tests read.
				web.setParentLoaderPriority(true);
				// A failed app startup throws here instead of leaving a running server with no
				// app.
				web.setThrowUnavailableOnStartupException(true);
				s.setHandler(web);
				s.start();
				// Assigned only after a successful start, so a failed start is tried again on the
				// next call.
				server = s;
				// Set again after startup, so later code sees target/logs whatever the property
				// held during start.
				System.setProperty("logs.home", logs);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot start the app in Jetty", e);
			}
		}
		return server;
	}

	/** Stops the server, which runs the app's contextDestroyed. */
	static synchronized void stop() throws Exception {
		// If the server was never started, this starts it first.
		server().stop();
	}

	/** The running app's context. */
	public static CrawlerContext context() {
		server();
		return ServiceRegistry.getInstance().getCrawlerContext();
	}

	/** The app's URL, ending in "/". */
	public static String baseUrl() {
		return "http://127.0.0.1:" + ((ServerConnector) server().getConnectors()[0]).getLocalPort() + "/";
	}
}
