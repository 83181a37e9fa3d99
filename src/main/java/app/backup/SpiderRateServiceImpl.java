/*
 * Samples the crawler's daily counter into timestamped rows, keeps today's samples in a shared
 * rate cache, and prunes old rows. recordSpiderRate saves a sample and also records it in the
 * cache. getRateHistory serves the cache, filling it from today's stored rows in oldest-first
 * order, or by recording a first sample when none exist.
 */
package app.backup;

import com.soso.crawler.model.Crawler_SpiderRateTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class SpiderRateServiceImpl implements
		SpiderRateApi {

	private CrawlerContext services;

	public SpiderRateServiceImpl(CrawlerContext services) {
		this.services = services;
	}

	@Override
	public boolean recordSpiderRate() {
		long createTime = System.currentTimeMillis();
		String day = DateUtil.format(new Date(), "yyyy-MM-dd", services.getDnsCache().getTimeZone());
		// The counter key is the date in the DNS cache's time zone, while the stored day is the
		// default-zone midnight from getTodayStartMillis.
		Integer count = services.getRetryBackoff().getCount(CacheType.DOUT.name(), day);
		if (count == null) {
			count = 0;
		}
		long today = getTodayStartMillis();
		Crawler_SpiderRateTable spiderRate = new Crawler_SpiderRateTable();
		spiderRate.setCount(count);
		spiderRate.setTimestamp(createTime);
		spiderRate.setDay(today);
		services.getConfigSource().save(spiderRate);

		services.getLoginState().getRateCache().record(today, createTime, count);
		return true;
	}

	@Override
	public boolean cleanOldRates() {
		ConfigSource config = services.getConfigSource();
		String condition = "select from " + Crawler_SpiderRateTable.class.getName() + " order by timestamp desc";

		long total = 0;
		// 2 * 24 * 60 = 2880 newest rows are kept.
		int cnt = 2 * 24 * 60;// 留2天分钟数

		for (int i = 0; i < 10; i++) {
			// Deletes a 500-wide range starting at position 2880 of the newest-first order, for at
			// most 10 rounds, and stops early when a round removes nothing.
			long count = config.deleteRange(condition, cnt, cnt + 500, new Object[0]);
			if (count == 0) {
				break;
			}
			total += count;
		}
		AppLogger.info(Messages.getMessage("data.remove.count", total));
		return true;
	}

	@Override
	public List<Long[]> findTodayRates() {
		long today = getTodayStartMillis();
		String condition = "select from " + Crawler_SpiderRateTable.class.getName() + " where day==" + today
				+ " order by timestamp desc";
		// At most 720 of today's samples are read, newest first.
		List<?> result = services.getConfigSource().queryRange(condition, 0, 720);
		if (result != null && !result.isEmpty()) {
			List<Long[]> list = new ArrayList<Long[]>();
			for (Object obj : result) {
				Crawler_SpiderRateTable spiderRate = (Crawler_SpiderRateTable) obj;
				Long[] data = new Long[2];
				data[0] = spiderRate.getTimestamp();
				data[1] = spiderRate.getCount().longValue();
				list.add(data);
			}
			return list;
		}
		return null;
	}

	@Override
	public synchronized List<Long[]> getRateHistory() {
		RateCache rateCache = services.getLoginState().getRateCache();
		List<Long[]> list = rateCache.getHistory();

		if (list == null) {
			list = findTodayRates();
			if (list != null) {
				Collections.reverse(list); // 最新记录在最后面
				rateCache.setHistory(list);
			}
		}
		if (list == null) {
			// When nothing is stored for today, recording one sample seeds the cache before it is
			// read again.
			recordSpiderRate();
			list = rateCache.getHistory();
		}
		return list;
	}

	// 今天起始时间戳
	private long getTodayStartMillis() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
