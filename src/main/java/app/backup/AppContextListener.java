/*
 * Starts and stops the crawler services as a servlet context listener. On startup it points log4j
 * at the deployed classes folder, merges database settings from two property files, builds an
 * optional HTTP or SOCKS proxy, creates a ComponentInitializer context and registers it with
 * ServiceRegistry before starting its services. On shutdown it fetches that registered context
 * again to close both task queues and flush statistics. The static enabled flag ties the two
 * together, because shutdown is skipped when startup stopped early.
 */
package app.backup;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.xml.DOMConfigurator;

public class AppContextListener implements ServletContextListener {

	/**
	 * Static and shared by both callbacks: cleared when the database file is missing, and set back
	 * to true by startServices.
	 */
	public static boolean enabled = true;


	@Override
	public void contextDestroyed(ServletContextEvent event) {
		AppLogger.info("Shutting down system.");
		// When disabled, startServices never ran and no context was registered, so there is
		// nothing to shut down.
		if (!enabled) {
			return;
		}
		CrawlerContext context = ServiceRegistry.getInstance().getCrawlerContext();
		TaskStore store = context.getTaskStore();
		store.getPendingQueue().shutdown();
		store.getFailedQueue().shutdown();

		AppLogger.info("Shutting down statistic.");
		SessionStore sessionStore = context.getSessionStore();
		sessionStore.getStats().flush(null);
		context.getStatsCollector().stop();
		AppLogger.info("Shutting down system finished.");
	}


	@Override
	public void contextInitialized(ServletContextEvent event) {
		configureLogging();

		// Both prefixed sections come from config.properties and are put over
		// datanucleus.properties, so a key found in both files takes the config.properties value.
		Map<Object, Object> jdoConfig = ConfigLoader.loadSection("/config.properties", "javax.jdo.option");
		Map<Object, Object> dnConfig = ConfigLoader.loadSection("/config.properties", "datanucleus");
		Map<Object, Object> config = ConfigLoader.loadProperties("/datanucleus.properties");

		// A missing database file disables everything, including the later shutdown.
		if (config == null) {
			AppLogger.info("DB config file '/datanucleus.properties' not found.");
			enabled = false;
			return;
		}
		if (jdoConfig != null && !jdoConfig.isEmpty()) {
			config.putAll(jdoConfig);
		}
		if (dnConfig != null && !dnConfig.isEmpty()) {
			config.putAll(dnConfig);
		}

		startServices(event.getServletContext(), config);
	}


	/**
	 * Public and static, so it can also be called directly with a ready config map, bypassing the
	 * file loading.
	 */
	public static void startServices(ServletContext sc, Map<Object, Object> config) {
		AppSettings settings = AppSettings.getInstance();
		Proxy proxy = Proxy.NO_PROXY;

		String proxyIp = settings.getString("proxy.ip");
		// A missing or blank proxy.ip leaves Proxy.NO_PROXY in place.
		if (proxyIp != null && !"".equals(proxyIp.trim())) {
			AppLogger.info("Init http proxy.");
			String port = settings.getString("proxy.port");
			String excludes = settings.getString("proxy.host.excludes");

			// The port defaults to 80; a non-numeric value makes Integer.parseInt throw
			// NumberFormatException.
			if (port == null || "".equals(port.trim())) {
				port = "80";
			}
			String type = settings.getString("proxy.type");
			Proxy.Type proxyType = Proxy.Type.HTTP;
			// Only the exact string "socks5" selects SOCKS; null or any other value gives HTTP.
			if ("socks5".equals(type)) {
				proxyType = Proxy.Type.SOCKS;
			}
			proxy = new Proxy(proxyType, new InetSocketAddress(proxyIp, Integer.parseInt(port)));
			if (excludes != null && !"".equals(excludes.trim())) {
			    System.setProperty("http.nonProxyHosts", excludes);
			}


			// username and password
			final String username = settings.getString("proxy.username");
			final String password = settings.getString("proxy.password");
			// Both values must be non-blank; the default Authenticator is JVM-wide and hands these
			// same credentials to every request that asks.
			if (username != null && !"".equals(username.trim()) && password != null && !"".equals(password.trim())) {
				Authenticator.setDefault(new Authenticator() {
	                public PasswordAuthentication getPasswordAuthentication() {
	                    return new PasswordAuthentication(username, password.toCharArray());
	                }
				});
			}
		}


		ConfigSource cfg = buildConfig(config);
		enabled = true;
		CrawlerContext context = new ComponentInitializer();

		context.setProxy(proxy);
		if ("test".equals(settings.getEnvironment())) {
			context.setUserAgentString(settings.getString("system.env.web.service.url"));
		}
		CacheApi cacheStore = null;
		// With "redis", RedisStore becomes the shared cache; otherwise the CacheStore2 singleton
		// serves as both the shared and the memory cache.
		if ("redis".equals(settings.getStoreType())) {
			Map<String, Object> redisConfig = settings.getRedisConfig();
			cacheStore = new RedisStore(redisConfig);
		}
		else {
			cacheStore = CacheStore2.getInstance();
		}
		context.registerComponents(cfg, cacheStore, CacheStore2.getInstance());

		InputStream is = sc.getResourceAsStream("/WEB-INF/queue.xml");
		QueueXmlLoader loader = new QueueXmlLoader(context, is);
		context.setQueueXmlLoader(loader);

		ServiceRegistry holder = ServiceRegistry.getInstance();
		// Registered before any service starts, so code that looks up the context through
		// ServiceRegistry finds it.
		holder.register(context);
		context.getDnsCache().start();
		context.getPrimaryService().start();
		context.getSecondaryService().start();
		context.getRegistry().init(sc);

		try {
			// Any Throwable from the scheduler is logged and startup goes on.
			context.getScheduler().start(sc);
        } catch (Throwable e) {
        	ErrorLogger.log(e);
        }

		try {
	        // SSL setup errors are logged, not rethrown.
	        SslConfigurer.configure();
        } catch (KeyManagementException e) {
        	ErrorLogger.log(e);
        } catch (NoSuchAlgorithmException e) {
        	ErrorLogger.log(e);
        }

		BackgroundWorker worker = BackgroundWorker.getCurrent();

		TaskStore store = context.getTaskStore();
		// Both queues are emptied before the store starts, so it begins with no leftover tasks.
		store.getPendingQueue().clear();

		store.getFailedQueue().clear();

		context.getScheduleDao().start();

		store.start();
	}


	private static ConfigSource buildConfig(Map<Object, Object> config) {
		// Wraps the merged property map in a ConfigMapper inside a DefaultConfigSource.
		ConfigSource cfg = new DefaultConfigSource();
	    ConfigMapper mapper = ConfigMapper.fromMap(config);
	    cfg.setMapper(mapper);
	    return cfg;
    }



	private static void configureLogging() {
		String rootPath = null;
		// The class-path root comes back URL-encoded, for example with %20 for spaces, so it is
		// decoded before use as a file path.
		String path = AppContextListener.class.getResource("/").getPath();
		try {
        	rootPath = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	rootPath = path;
        }

		File rootFile = new File(rootPath);
		// Two levels up from the classes folder: "/srv/app/WEB-INF/classes/" gives "/srv/app", so
		// the logs go to "/srv/app/logs".
		String logPath = rootFile.getParentFile().getParent();
		// Set before DOMConfigurator runs, so the XML config can resolve ${logs.home}.
		System.setProperty("logs.home", logPath + File.separator + "logs");

		DOMConfigurator.configure(logPath + File.separator + "WEB-INF" + File.separator
			 										 + "classes" + File.separator + "log4j-config.xml");
		AppLogger.info("Logs path:" + logPath);
	}




}
