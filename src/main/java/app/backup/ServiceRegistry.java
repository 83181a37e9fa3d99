/*
 * Process-wide holder of the crawler context: register replaces any earlier context, and
 * getCrawlerContext returns null until the first call.
 */
package app.backup;

/**
 * Holds the crawler context registered at start-up.
 */
public final class ServiceRegistry {

	private static final ServiceRegistry INSTANCE = new ServiceRegistry();

	/**
	 * Volatile so a context registered on one thread is visible to the others.
	 */
	private volatile CrawlerContext crawlerContext;

	private ServiceRegistry() {
	}

	public static ServiceRegistry getInstance() {
		return INSTANCE;
	}

	public void register(CrawlerContext context) {
		this.crawlerContext = context;
		AppLogger.info("Crawler context registered.");
	}

	public CrawlerContext getCrawlerContext() {
		return crawlerContext;
	}
}
