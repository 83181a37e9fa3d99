package app.backup;

/**
 * Session-wide state; its statistics are the context's stats collector.
 */
public class SessionStore {

	private final CrawlerContext context;

	public SessionStore(CrawlerContext context) {
		this.context = context;
	}

	public StatsCollector getStats() {
		// Not cached here. Each call reads the context's current collector.
		return context.getStatsCollector();
	}
}
