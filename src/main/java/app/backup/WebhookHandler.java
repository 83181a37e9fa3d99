package app.backup;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
		params.put("url", url);
		putParam(params, "siteId", siteId);
		putParam(params, "createdAt", createdAt == null ? null : createdAt.getTime());
		putParam(params, "urlException", urlException);
		putParam(params, "alertCount", alertCount);
		putParam(params, "urlQueueOut", urlQueueOut);
		putParam(params, "dataCount", dataCount);
		putParam(params, "rulesError", rulesError);
		putParam(params, "resultsCount", resultsCount);
		getTaskQueue().add(TaskMessage.builder().action(ActionType.WEBHOOKS).queue(Priority.DEFAULT.name())
				.params(params).build());
	}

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
				alert.put(param.getKey(), Long.valueOf(param.getValue()));
			}
		}
		post(params.get("url"), JsonUtil.toJson(alert));
	}

	private void post(String url, String json) {
		Proxy proxy = context.getProxy() != null ? context.getProxy() : Proxy.NO_PROXY;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				AppLogger.warn("Webhook " + url + " answered " + code);
			}
			conn.disconnect();
		} catch (IOException e) {
			ErrorLogger.logError("Webhook " + url + " failed", e);
		}
	}

	@Override
	protected TaskQueue getTaskQueue() {
		return context.getTaskStore().getTaskQueue();
	}
}
