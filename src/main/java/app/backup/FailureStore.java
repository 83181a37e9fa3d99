/*
 * Records a URL whose crawl finally failed. It adds one to the crawl log's FE counter through the
 * retry backoff store, then logs a warning with the site, log, URL and page.
 */
package app.backup;

/**
 * 记录最终抓取失败的URL（计入日志的FE数）。
 */
public class FailureStore {

	private final CrawlerContext context;

	public FailureStore(CrawlerContext context) {
		this.context = context;
	}

	public void record(Long logId, Long urlId, String url, String crawlUrl,
			Integer pageTimes, Long siteId) {
		context.getRetryBackoff().increment(1, CacheType.FE.name(), logId);
		AppLogger.warn("Crawl failed, site:" + siteId + ", log:" + logId
				+ ", urlId:" + urlId + ", url:" + url + ", crawlUrl:" + crawlUrl
				+ ", page:" + pageTimes);
	}
}
