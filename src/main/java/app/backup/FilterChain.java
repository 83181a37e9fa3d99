/*
 * Runs after a crawl task finishes: it checks the site's alert thresholds, then sends the webhook
 * alert with the task's counts. Only the webhook receives the ins count.
 */
package app.backup;

import java.util.Date;

/**
 * 爬取任务完成后的处理：告警阈值检查与Webhook通知。
 */
public class FilterChain {

	private final CrawlerContext context;

	public FilterChain(CrawlerContext context) {
		this.context = context;
	}

	public void recordFinish(Long siteId, Date finishDate, Integer ins,
			Integer outs, Integer datas, Integer errors, Integer ruleErrors) {
		// Each step has its own try block, so a runtime failure in the alert check still lets the
		// webhook go out. Failures are only logged.
		try {
			new CrawlAlertServiceImpl(context).checkAlertThresholds(siteId,
					outs, datas, errors, ruleErrors);
		} catch (RuntimeException e) {
			ErrorLogger.logError("Alert check failed, siteId:" + siteId, e);
		}
		try {
			new WebhookServiceImpl(context).sendWebhookAlert(siteId, finishDate,
					outs, datas, errors, ruleErrors, ins);
		} catch (RuntimeException e) {
			ErrorLogger.logError("Webhook alert failed, siteId:" + siteId, e);
		}
	}
}
