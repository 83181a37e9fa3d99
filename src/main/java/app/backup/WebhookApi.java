package app.backup;

import com.soso.crawler.model.Crawler_WebhooksTable;

import java.util.Date;

/**
 * A site's webhook URL (stored under the site id) and the alert sent to it.
 */
public interface WebhookApi {

	Crawler_WebhooksTable findWebhook(Long siteId);

	Long saveWebhook(Long siteId, String url);

	WebhookInfo getWebhookInfo(Long siteId);

	/**
	 * The alert goes to the webhook URL stored under the site id.
	 */
	void sendWebhookAlert(Long siteId, Date createdAt, Integer urlQueueOut, Integer dataCount,
			Integer urlException, Integer rulesError, Integer resultsCount);
}
