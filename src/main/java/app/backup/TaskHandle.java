/*
 * Sends one HTTP GET for a task's crawl URL through the context's proxy, its user agent and the
 * site's headers. Cookies go in from, and come back into, the task's CookieManager. The body is
 * read in full, unzipped when the response says gzip, and only its size is logged. A status
 * outside 2xx raises IOException, and the connection is disconnected on every path.
 */
package app.backup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 爬虫：通过上下文的代理和User-Agent以HTTP GET抓取页面。
 */
public class TaskHandle {

	private final CrawlerContext context;
	private final String name;

	public TaskHandle(CrawlerContext context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 抓取任务的URL；IO错误或非2xx响应时抛出异常。
	 */
	public void fetch(SiteType task) throws IOException {
		URL url = new URL(task.getCrawlUrl());
		Proxy proxy = context.getProxy();
		// A null proxy means a direct connection through Proxy.NO_PROXY.
		HttpURLConnection conn = (HttpURLConnection) url
				.openConnection(proxy == null ? Proxy.NO_PROXY : proxy);
		// Timeouts are in milliseconds: 30 s to connect, 60 s per read.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Accept-Encoding", "gzip");
		if (context.getUserAgent() != null) {
			conn.setRequestProperty("User-Agent", context.getUserAgent());
		}
		// Site headers are set after User-Agent, so a site header of that name replaces it.
		for (Map.Entry<String, String> h : context.getAjaxHandler()
				.getHeaders(task.getSiteId()).entrySet()) {
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		CookieManager session = task.getSessionHandle();
		URI uri = URI.create(url.toString());
		if (session != null) {
			// Cookies are added last, and session.get receives the request properties already set.
			for (Map.Entry<String, List<String>> c : session.get(uri,
					conn.getRequestProperties()).entrySet()) {
				for (String v : c.getValue()) {
					conn.addRequestProperty(c.getKey(), v);
				}
			}
		}
		try {
			int code = conn.getResponseCode();
			if (session != null) {
				// Response cookies are stored before the status check, so error responses still
				// update the session.
				session.put(uri, conn.getHeaderFields());
			}
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			// Unzips only when the server reports gzip, which the Accept-Encoding header asked
			// for.
			if (encoding != null && encoding.contains("gzip")) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			AppLogger.info("Fetched " + url + ": HTTP " + code + ", " + out.size()
					+ " bytes");
		} finally {
			conn.disconnect();
		}
	}
}
