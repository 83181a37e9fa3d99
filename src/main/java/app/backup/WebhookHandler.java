package app.backup;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queues a site's crawl alert (sendAlert) and, when the message comes back from the task queue,
 * POSTs it as JSON to the site's webhook URL through the context's proxy.
 */
public final class WebhookHandler extends CommandHandler {

	private CrawlerContext context;

	public WebhookHandler(CrawlerContext context) {
		this.context = context;
	}

	public void sendAlert(Long siteId, String url, Date createdAt, Integer urlException, Integer alertCount,
			Integer urlQueueOut, Integer dataCount, Integer rulesError, Integer resultsCount) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// url is put even when null; other values are skipped when null.
		params.put("url", url);
		putParam(params, "siteId", siteId);
		// Dates travel as epoch milliseconds so handle() can parse them as numbers.
		putParam(params, "createdAt", createdAt == null ? null : createdAt.getTime());
		putParam(params, "urlException", urlException);
		putParam(params, "alertCount", alertCount);
		putParam(params, "urlQueueOut", urlQueueOut);
		putParam(params, "dataCount", dataCount);
		putParam(params, "rulesError", rulesError);
		putParam(params, "resultsCount", resultsCount);
		// Queued on the DEFAULT queue; handle() runs when a worker takes the message.
		getTaskQueue().add(TaskMessage.builder().action(ActionType.WEBHOOKS).queue(Priority.DEFAULT.name())
				.params(params).build());
	}

	/**
	 * Skipping nulls keeps Long.valueOf in handle() from ever seeing "null".
	 */
	private static void putParam(Map<String, String> params, String name, Object value) {
		if (value != null) {
			params.put(name, value.toString());
		}
	}

	@Override
	public void handle(CacheValue value) {
		Map<String, String> params = ((TaskMessage) value).getParams();
		// every parameter but the target URL is a number: siteId, createdAt (epoch ms) and the counts
		Map<String, Long> alert = new LinkedHashMap<String, Long>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!"url".equals(param.getKey())) {
				// A non-numeric value throws NumberFormatException and fails the message.
				alert.put(param.getKey(), Long.valueOf(param.getValue()));
			}
		}
		// A failed POST is only logged; nothing here sends it again.
		DeployResult posted = DeployExecutor.postJson(context, params.get("url"), alert);
		if (!posted.isSuccess()) {
			AppLogger.warn("Webhook " + params.get("url") + " answered " + posted.getMessage());
		}
	}

	@Override
	protected TaskQueue getTaskQueue() {
		return context.getTaskStore().getTaskQueue();
	}
}
