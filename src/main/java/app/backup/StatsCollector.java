package app.backup;

/**
 * Collects the crawl statistics; flushed and stopped at shut-down.
 */
public interface StatsCollector {

	/** Writes out the statistics; siteId null means all sites. */
	void flush(Long siteId);

	/**
	 * StatusReporter skips every flush after stop().
	 */
	void stop();
}
