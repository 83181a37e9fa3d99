package app.backup;

/**
 * Keeps the deploy log of the runs started for a site and trigger ("when").
 */
public class FallbackConfig {

	/**
	 * The context is not kept, and appendLog only writes to the application log.
	 */
	public FallbackConfig(CrawlerContext context) {
	}

	public void appendLog(Long siteId, String when, String msg) {
		AppLogger.info("deploy site " + siteId + " (" + when + "): " + msg);
	}
}
