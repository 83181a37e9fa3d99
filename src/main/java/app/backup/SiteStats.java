/*
 * Keeps in memory, per site, the counts of its latest finished crawl task; each update replaces
 * the site's whole entry.
 */
package app.backup;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 站点统计：每个站点最近完成的爬取任务的页数、数据数、异常数和规则错误数。
 */
public class SiteStats {

	private final Map<Long, Map<String, Integer>> stats = new ConcurrentHashMap<Long, Map<String, Integer>>();

	public SiteStats(CrawlerContext context) {
	}

	/** 任务完成时记录其计数（同一任务再次完成时结果不变） */
	public void updateSiteStats(Long siteId, Integer pages, Integer datas,
			Integer errors, Integer ruleErrors) {
		// A null site id is dropped, because ConcurrentHashMap rejects null keys.
		if (siteId == null) {
			return;
		}
		// LinkedHashMap keeps the four keys in insertion order, and the map is wrapped read-only
		// before it is published.
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		m.put("pages", pages);
		m.put("datas", datas);
		m.put("errors", errors);
		m.put("ruleErrors", ruleErrors);
		stats.put(siteId, Collections.unmodifiableMap(m));
	}

	/** 站点统计（pages、datas、errors、ruleErrors）；无记录时为空 */
	public Map<String, Integer> getStats(Long siteId) {
		Map<String, Integer> m = stats.get(siteId);
		// A site never recorded gets an empty immutable map, not null.
		return m == null ? Collections.<String, Integer> emptyMap() : m;
	}
}
