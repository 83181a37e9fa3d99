/*
 * Keeps a copy of the extra request headers set for each site id before a crawl and hands them
 * back on lookup. A null or unknown id gets an empty map, and the context passed to the
 * constructor is ignored.
 */
package app.backup;

import com.soso.crawler.model.Crawler_SiteTable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 抓取前为站点准备附加的请求头。
 */
public class AjaxHandler {

	private final Map<Long, Map<String, String>> headers = new ConcurrentHashMap<Long, Map<String, String>>();

	public AjaxHandler(CrawlerContext context) {
	}

	/** 设置站点的附加请求头；为null时不附加 */
	public void prepare(Crawler_SiteTable site, Map<String, String> extra) {
		// The map is copied, so later edits to the caller's map don't reach the stored headers.
		headers.put(site.getId(), extra == null ? Collections.<String, String> emptyMap()
				: new HashMap<String, String>(extra));
	}

	Map<String, String> getHeaders(Long siteId) {
		Map<String, String> h = siteId == null ? null : headers.get(siteId);
		return h == null ? Collections.<String, String> emptyMap() : h;
	}
}
