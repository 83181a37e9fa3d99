/*
 * Returns one local HTTP task handle for every key, and logs failures without removing or
 * replacing the spider.
 */
package app.backup;

/**
 * 爬虫管理：本地HTTP爬虫，未知的爬虫键也使用它。
 */
public class SpiderManager {

	private final TaskHandle local;

	public SpiderManager(CrawlerContext context) {
		this.local = new TaskHandle(context, "local-http");
	}

	/**
	 * The key is not consulted, so every caller shares the same handle.
	 */
	public TaskHandle getSpider(String key) {
		return local;
	}

	public void markFailed(TaskHandle spider, String reason) {
		AppLogger.warn("Spider '" + spider.getName() + "' failed: " + reason);
	}
}
