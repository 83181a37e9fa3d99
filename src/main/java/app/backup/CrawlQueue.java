/*
 * Formats crawl events into single text lines and hands them to AppLogger. Nothing is stored, and
 * message text lookups are passed straight to Messages.
 */
package app.backup;

/**
 * 操作日志：爬取过程的日志行写入应用日志（app.log）。
 */
public class CrawlQueue {

	public CrawlQueue(CrawlerContext context) {
	}

	public void addLog(Long siteId, String store, String url,
			LogCategory category, LogLevel level, String message) {
		String line = "[" + store + "][" + category + "][" + level + "] site:"
				+ siteId + ", url:" + url + ", " + message;
		// Only FAILURE entries go out as warnings; every other level is logged as info.
		if (level == LogLevel.FAILURE) {
			AppLogger.warn(line);
		} else {
			AppLogger.info(line);
		}
	}

	public void recordStart(Long siteId, String store, String url,
			OperationType type) {
		AppLogger.info("[" + store + "][" + type + "][START] site:" + siteId
				+ ", url:" + url);
	}

	/**
	 * End records always log at warn level, whatever the status.
	 */
	public void recordEnd(Long siteId, String store, String url,
			OperationType type, ResultStatus status, String message) {
		AppLogger.warn("[" + store + "][" + type + "][" + status + "] site:"
				+ siteId + ", url:" + url + ", " + message);
	}

	public String getMessage(String key, Object... args) {
		return Messages.get(key, args);
	}
}
