package app.backup;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.soso.crawler.bean.DataBean;

/**
 * Delivers crawl data records to a deploy target: an HTTP POST of the records and their page as
 * JSON to the target's URL, through the context's proxy. A 2xx answer is a success; the result's
 * message is the status line (or the error).
 */
public final class DeployExecutor {

	/**
	 * In milliseconds, applied to both connect and read: up to 30 s each.
	 */
	private static final int TIMEOUT = 30000;

	private DeployExecutor() {
	}

	public static void execute(Long crawlDataId, DeployResult result, CrawlerContext ctx, Long crawlUrlId, String url,
			List<DataBean> records, DeployTarget dt, String digest, int fetchTimes, int orderIndex, Long crawlDataLogId) {
		// No URL means no request is made; the result is a failure that names the deploy type.
		if (dt == null || dt.getUrl() == null || dt.getUrl().isEmpty()) {
			result.setSuccess(false);
			result.setMessage("deploy type " + (dt == null ? null : dt.getDeployType()) + " has no target");
			return;
		}
		// LinkedHashMap keeps the JSON fields in insertion order.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("deployId", dt.getDeployId());
		body.put("crawlDataId", crawlDataId);
		body.put("crawlDataLogId", crawlDataLogId);
		body.put("crawlUrlId", crawlUrlId);
		body.put("url", url);
		body.put("digest", digest);
		body.put("fetchTimes", fetchTimes);
		body.put("orderIndex", orderIndex);
		body.put("records", records);
		DeployResult posted = postJson(ctx, dt.getUrl(), body);
		// Copies the outcome into the caller's result object instead of returning a new one.
		result.setSuccess(posted.isSuccess());
		result.setMessage(posted.getMessage());
	}

	/**
	 * POSTs the value as JSON to the URL through the context's proxy; the result is a success on a
	 * 2xx answer, and its message is the status line (or the error).
	 */
	static DeployResult postJson(CrawlerContext ctx, String url, Object value) {
		DeployResult result = new DeployResult();
		HttpURLConnection conn = null;
		try {
			// Without a context proxy, a direct connection is used, bypassing the system proxy
			// settings.
			Proxy proxy = ctx.getProxy() == null ? Proxy.NO_PROXY : ctx.getProxy();
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				// The body is encoded as UTF-8, matching the charset in Content-Type.
				out.write(JsonUtil.toJson(value).getBytes(StandardCharsets.UTF_8));
			} finally {
				// Closes the stream, finishing the body, before the response is read.
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 200-299 count as success; other codes fail but keep their status line as the
			// message.
			result.setSuccess(code >= 200 && code < 300);
			result.setMessage(code + " " + conn.getResponseMessage());
		} catch (IOException e) {
			result.setSuccess(false);
			result.setMessage(e.toString());
		} finally {
			if (conn != null) {
				// Disconnects on every path, including failures after the connection opened.
				conn.disconnect();
			}
		}
		return result;
	}
}
