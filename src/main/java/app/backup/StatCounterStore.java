/*
 * Keeps in-memory counters in one concurrent map, each an AtomicLong stored under its type and key
 * joined by "|". The increment, record and setPageStatus methods add to a counter, while addPage
 * and updatePageAt overwrite it. getPages, countPages and getCount read the counters back by
 * splitting or matching that type prefix. record also adds to a second counter of the same type
 * keyed by today's date in the DNS cache's time zone. Reads narrow the long totals to int.
 */
package app.backup;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 计数仓库：按“类型|键”计数（如 IN|日志ID、DOUT|站点ID、DOUT|yyyy-MM-dd）。<br>
 * 写入方（RetryBackoff、UrlCounter）与读取方（PageStore）共用同一份计数。
 */
public class StatCounterStore implements PageStore, RetryBackoff, UrlCounter {

	/**
	 * getPages splits at the first "|", so the type is the text before it and the key may itself
	 * contain "|".
	 */
	private static final String SEP = "|";

	private final CrawlerContext context;

	/**
	 * A counter is created on its first add or set, and a key that was never written reads as 0.
	 */
	private final Map<String, AtomicLong> counts = new ConcurrentHashMap<String, AtomicLong>();

	public StatCounterStore(CrawlerContext context) {
		this.context = context;
	}

	/**
	 * String.valueOf gives a null key the key "type|null"; key("IN", 5L) is "IN|5".
	 */
	private static String key(String type, Object key) {
		return type + SEP + String.valueOf(key);
	}

	/**
	 * addAndGet is atomic for each counter, so concurrent increments of one key all count.
	 */
	private void add(int n, String type, Object key) {
		counts.computeIfAbsent(key(type, key), k -> new AtomicLong()).addAndGet(n);
	}

	private void set(int n, String type, Object key) {
		counts.computeIfAbsent(key(type, key), k -> new AtomicLong()).set(n);
	}

	@Override
	public void increment(int n, String type, Long key) {
		add(n, type, key);
	}

	@Override
	public void increment(int n, String type, String key) {
		add(n, type, key);
	}

	@Override
	public void record(int n, String type, Long siteId) {
		add(n, type, siteId);
		// record(1, "DOUT", 7L) adds 1 to "DOUT|7" and to "DOUT|yyyy-MM-dd" for today, so
		// countPages("DOUT") sums both.
		add(n, type, DateUtil.format(new Date(), "yyyy-MM-dd",
				context.getDnsCache().getTimeZone()));
	}

	@Override
	public Integer getCount(String type, String key) {
		AtomicLong c = counts.get(key(type, key));
		// The long is cast to int, so totals past Integer.MAX_VALUE wrap.
		return c == null ? 0 : (int) c.get();
	}

	/** 远程计数（布隆过滤器饱和度等） */
	public Integer loadCount(String type, String key) {
		return getCount(type, key);
	}

	@Override
	public Map<String, CrawlPage> getPages() {
		// The result follows the concurrent map's iteration order, not the order of insertion.
		Map<String, CrawlPage> pages = new LinkedHashMap<String, CrawlPage>();
		for (Map.Entry<String, AtomicLong> e : counts.entrySet()) {
			int i = e.getKey().indexOf(SEP);
			CrawlPage pg = new CrawlPage();
			pg.setStatisticType(e.getKey().substring(0, i));
			pg.setRemark(e.getKey().substring(i + 1));
			pg.setCount((int) e.getValue().get());
			pages.put(e.getKey(), pg);
		}
		return pages;
	}

	/** 以统计结果覆盖计数（statisticType|remark） */
	@Override
	public void addPage(CrawlPage page) {
		// A null count is stored as 0.
		Integer c = page.getCount();
		set(c == null ? 0 : c, page.getStatisticType(), page.getRemark());
	}

	@Override
	public void setPageStatus(int count, String type) {
		// Variants without a note use an empty key, so they share the counter "type|".
		add(count, type, "");
	}

	@Override
	public void setPageStatusWithNote(int count, String type, String note) {
		add(count, type, note);
	}

	@Override
	public void removePage(String type) {
		// Removes every counter of the type, including the date counters that record writes.
		counts.keySet().removeIf(k -> k.startsWith(type + SEP));
	}

	@Override
	public void clearPages() {
		counts.clear();
	}

	@Override
	public void clearPagesByKey(String type, String key) {
		counts.remove(key(type, key));
	}

	@Override
	public Integer countPages(String type) {
		// Sums in a long, then narrows to int on return.
		long sum = 0;
		for (Map.Entry<String, AtomicLong> e : counts.entrySet()) {
			if (e.getKey().startsWith(type + SEP)) {
				sum += e.getValue().get();
			}
		}
		return (int) sum;
	}

	@Override
	public Integer countPagesByTag(String type, String tag) {
		return getCount(type, tag);
	}

	@Override
	public Integer countPagesByStatus(String type, String status) {
		return getCount(type, status);
	}

	@Override
	public void updatePageAt(int count, String type) {
		set(count, type, "");
	}

	@Override
	public void updatePageAtWithNote(int count, String type, String note) {
		set(count, type, note);
	}
}
