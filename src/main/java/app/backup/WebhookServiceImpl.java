/*
 * Keeps one webhook URL per site and posts alerts to it. Reads go through a webhook cache keyed by
 * the site id string, which saveWebhook evicts after each write.
 */
package app.backup;

import com.soso.crawler.model.Crawler_WebhooksTable;

import java.util.Date;

public class WebhookServiceImpl implements
		WebhookApi {

	private CrawlerContext services;

	public WebhookServiceImpl(CrawlerContext services) {
		this.services = services;
	}

	@Override
	public Crawler_WebhooksTable findWebhook(Long siteId) {
		return services.getConfigSource().findById(Crawler_WebhooksTable.class, siteId);
	}

	@Override
	public Long saveWebhook(Long siteId, String url) {
		ConfigSource config = services.getConfigSource();
		Crawler_WebhooksTable webhook = config.findById(Crawler_WebhooksTable.class, siteId);

		boolean isNew = false;
		if (webhook == null) {
			webhook = new Crawler_WebhooksTable();
			isNew = true;
		}
		webhook.setCreateDate(new Date());
		// The site id doubles as the row id, so a site has at most one webhook row.
		webhook.setId(siteId);
		webhook.setUrl(url);
		if (isNew) {
			config.save(webhook);
		} else {
			config.update(webhook);
		}
		services.getLoginState().getWebhookCache().evict(siteId.toString());
		return webhook.getId();
	}

	@Override
	public WebhookInfo getWebhookInfo(Long siteId) {
		WebhookInfo info = services.getLoginState().getWebhookCache().get(siteId.toString());
		if (info == null) {
			Crawler_WebhooksTable webhook = findWebhook(siteId);
			if (webhook != null) {
				info = toWebhookInfo(webhook);
				services.getLoginState().getWebhookCache().put(siteId.toString(), info);
			}
		}
		return info;
	}

	private WebhookInfo toWebhookInfo(Crawler_WebhooksTable webhook) {
		WebhookInfo info = new WebhookInfo();
		info.setUrl(webhook.getUrl());
		return info;
	}

	@Override
	public void sendWebhookAlert(Long siteId, Date createdAt, Integer urlQueueOut, Integer dataCount,
			Integer urlException, Integer rulesError, Integer resultsCount) {
		WebhookInfo webhook = getWebhookInfo(siteId);
		// A missing or empty URL means no webhook is set, so nothing is sent and the counter is
		// left unchanged.
		if (webhook == null || webhook.getUrl() == null || "".equals(webhook.getUrl())) {
			return;
		}
		int incrementAlert = 1;
		// Any url exception moves the site's counter down by one, otherwise it moves up by one.
		// The adjusted value is sent with the alert.
		if (urlException > 0) {
			incrementAlert = -1;
		}
		Integer alertCount = services.getSiteService().adjustCounter(siteId, incrementAlert);
		services.getSiteQueue().getWebhooks().sendAlert(siteId, webhook.getUrl(), createdAt, urlException, alertCount,
				urlQueueOut, dataCount, rulesError, resultsCount);
	}
}
