package app.backup;

import com.soso.crawler.model.Crawler_CrawlAlertTable;

/**
 * A site's alert thresholds and the check that sends the notice when a crawl breaks them.
 */
public interface CrawlAlertApi {

	Crawler_CrawlAlertTable findAlertBySiteId(Long siteId);

	/**
	 * Boxed arguments: the id and each threshold may be passed as null.
	 */
	Long saveAlert(Long id, Long siteId, Integer urlQueueOut, Integer dataCount, Integer urlException,
			Integer rulesError, Long emailNoticeId);

	void checkAlertThresholds(Long siteId, Integer urlQueueOut, Integer dataCount, Integer urlException,
			Integer rulesError);
}
