/*
 * flush logs the size of listPendingLogs(0, 1000) from the crawl log API and ignores siteId. After
 * stop sets the volatile flag, flush does nothing. A RuntimeException is logged through
 * ErrorLogger and not thrown.
 */
package app.backup;

import java.util.List;

/**
 * Reports the unfinished crawl logs to the application log.
 */
public class StatusReporter implements StatsCollector {

	private final CrawlerContext context;
	private volatile boolean stopped;

	public StatusReporter(CrawlerContext context) {
		this.context = context;
	}

	public void flush(Long siteId) {
		if (stopped) {
			return;
		}
		try {
			List<?> logs = context.getCrawlLogApi().listPendingLogs(0, 1000);
			int pending = logs == null ? 0 : logs.size();
			AppLogger.info("Statistic: " + pending + " unfinished crawl logs.");
		} catch (RuntimeException e) {
			ErrorLogger.log(e);
		}
	}

	public void stop() {
		stopped = true;
		AppLogger.info("Statistic collector stopped.");
	}
}
