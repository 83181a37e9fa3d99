/*
 * Drives site crawls, statistic resets, the failed queue and the write-behind task lane on the
 * running app. URL rows are saved straight through the config source, with a status and a create
 * date that rises by one second each time. The crawl test queues a site twice and checks the saved
 * offset and the fetch counts. The reset test checks that old statistic rows are removed and that
 * pages are counted once. The last two tests check that a throwing handler moves its message to
 * the failed queue, and that the lane spills tasks past its limit and reads them back in order.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import com.soso.common.jdo.model.StatisticTable;
import com.soso.crawler.model.Crawler_CrawlDataLogTable;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/** CRAWL_SITE, STATISTIC_RESET, the failed lane and the write-behind buffers. */
class QueueTest {

	/**
	 * Shared by all tests and advanced atomically, so each URL row gets a create date one second
	 * later than the previous one.
	 */
	private static final AtomicLong CLOCK = new AtomicLong(System.currentTimeMillis());

	/**
	 * Up to 300 × 100 ms = 30 seconds, then the assertion reports "timed out".
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean(), "timed out");
	}

	/**
	 * A null crawlNumLimit leaves the site without a batch limit.
	 */
	private static Long site(CrawlerContext ctx, Integer crawlNumLimit) {
		Crawler_SiteTable site = new Crawler_SiteTable();
		site.setName("queue-" + System.nanoTime());
		site.setCrawlNumLimit(crawlNumLimit);
		ctx.getConfigSource().save(site);
		return site.getId();
	}

	private static void url(CrawlerContext ctx, Long siteId, String url, int status) {
		Crawler_CrawlUrlTable row = new Crawler_CrawlUrlTable();
		row.setSiteId(siteId);
		row.setUrl(url);
		row.setStatus(status);
		row.setIsInvalid(false);
		row.setCreateDate(new Date(CLOCK.addAndGet(1000)));
		ctx.getConfigSource().save(row);
	}

	@Test
	void crawlSiteQueuesEachStoredUrlAndResumesInItsContinuation() throws Exception {
		CrawlerContext ctx = TestApp.context();
		AtomicInteger hits = new AtomicInteger();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		http.start();
		try {
			// a batch is capped at the limit of 2: the first message takes 2 URLs and saves its offset
			Long siteId = site(ctx, 2);
			String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/p";
			for (int i = 1; i <= 3; i++) {
				url(ctx, siteId, base + i, 0);
			}
			// Status 1 marks the URL as already done; sorted by url, "-done" comes before "1",
			// which gives the leading null in the fetch counts below.
			url(ctx, siteId, base + "-done", 1);
			// No log id is passed, so this first run creates the site's crawl log.
			ctx.getSiteQueue().getCrawlSite().enqueueSiteCrawl(siteId, 0, null);
			String logs = "select from " + Crawler_CrawlDataLogTable.class.getName() + " where siteId == s parameters Long s";
			await(() -> ctx.getConfigSource().query(logs, siteId).size() == 1);
			Crawler_CrawlDataLogTable log = (Crawler_CrawlDataLogTable) ctx.getConfigSource().query(logs, siteId).get(0);
			String logId = String.valueOf(log.getId());
			// The created log is expected to carry the rate "5/s".
			assertEquals("5/s", log.getRate());
			await(() -> ctx.getPageStore().countPagesByTag(CacheType.OUT.name(), logId) == 2);
			assertEquals(2, ctx.getLoginState().getOffsetStore().getOffset(siteId));

			// the next run, under its limit, resumes at the saved offset and resets it at the end of the URLs
			ctx.getSiteQueue().getCrawlSite().enqueueSiteCrawl(siteId, 0, log.getId());
			await(() -> ctx.getPageStore().countPagesByTag(CacheType.OUT.name(), logId) == 3);
			// The offset goes back to 0 once the URLs run out.
			await(() -> ctx.getLoginState().getOffsetStore().getOffset(siteId) == 0);
			assertEquals(3, ctx.getPageStore().countPagesByTag(CacheType.IN.name(), logId));
			assertEquals(1, ctx.getConfigSource().query(logs, siteId).size());
			List<Integer> fetched = new ArrayList<Integer>();
			for (Object o : ctx.getConfigSource().query("select from " + Crawler_CrawlUrlTable.class.getName()
					+ " where siteId == s parameters Long s order by url asc", siteId)) {
				fetched.add(((Crawler_CrawlUrlTable) o).getFetchTimes());
			}
			assertEquals(java.util.Arrays.asList(null, 1, 1, 1), fetched);
			// Three pending URLs, each fetched exactly once across both runs.
			assertEquals(3, hits.get());
		} finally {
			http.stop(0);
		}
	}

	@Test
	void statisticResetRemovesTheOldRowCountsPageByPageAndEnds() throws Exception {
		CrawlerContext ctx = TestApp.context();
		Long siteId = site(ctx, null);
		for (int i = 0; i < 5; i++) {
			// Statuses go 0, 1, 0, 1, 0, so exactly two rows (i = 1 and 3) match "status == 1".
			url(ctx, siteId, "http://stat/" + i, i % 2);
		}
		// An earlier URLS_OK row for this site; the reset must delete it.
		StatisticTable old = new StatisticTable();
		old.setStatisticType("URLS_OK");
		old.setRemark(String.valueOf(siteId));
		ctx.getConfigSource().save(old);

		ctx.getSiteQueue().getStatisticReset().resetStatistic(siteId, Crawler_CrawlUrlTable.class.getName(),
				"URLS_OK", String.valueOf(siteId), 0, "status == 1");
		await(() -> ctx.getPageStore().countPagesByTag("URLS_OK", String.valueOf(siteId)) == 2);
		assertEquals(0, ctx.getConfigSource().count("select from " + StatisticTable.class.getName()
				+ " where remark == r parameters String r", String.valueOf(siteId)));
		// Waiting a second and then finding still 2 shows the reset ended rather than counting
		// again.
		Thread.sleep(1000);
		assertEquals(2, ctx.getPageStore().countPagesByTag("URLS_OK", String.valueOf(siteId)));
	}

	@Test
	void aMessageWhoseHandlerThrowsLandsInTheFailedQueue() throws Exception {
		CrawlerContext ctx = TestApp.context();
		TaskStore store = ctx.getTaskStore();
		CacheStore failed = store.getFailedQueue().getStore();
		long logId = System.nanoTime();
		// no such site: CrawlDataHandler2 throws
		ctx.getSiteQueue().getCrawlData().enqueueCrawlData(-1L, 1L, "u", "http://127.0.0.1:1/", false, false,
				null, 1, null, logId, 0, 1, 0, 0, 0, 0, 0);
		// The message arrives in the failed store under its log id, and the main cache store holds
		// nothing for it.
		await(() -> failed.getStatus(null, logId) == 1);
		assertEquals(0, ctx.getCacheStore().getStatus(null, logId));

		// A retry queues the message again; the handler throws again, so it goes back to the
		// failed store.
		assertTrue(store.retry(null, logId));
		await(() -> failed.getStatus(null, logId) == 1);
		assertTrue(store.cancel(null, logId));
		assertEquals(0, failed.getStatus(null, logId));
		// After a cancel there is nothing left to retry, so retry returns false.
		assertFalse(store.retry(null, logId));
	}

	@Test
	void writeBehindBufferSpillsPastItsLimitAndReloads() {
		// The lane keeps at most 2 tasks in memory for each item.
		TaskLane lane = new TaskLane(2);
		List<PageFetchTask> sent = new ArrayList<PageFetchTask>();
		for (int i = 0; i < 5; i++) {
			// Each task carries a distinct byte, so the equality check below also checks order.
			PageFetchTask task = new QueueMessageTask("k" + i, new FetchRequest("/DEFAULT"), new byte[] { (byte) i });
			sent.add(task);
			lane.put(null, "7", task);
		}
		// The item key joins the queue name from the request, DEFAULT, with the put key:
		// "DEFAULT#7".
		CacheItem item = lane.getStore().findItem("DEFAULT#7");
		// Two tasks stay buffered and the other three are written to the backend.
		assertEquals(2, lane.getCache().pendingCount(item));
		assertTrue(lane.getCache().getBackend().hasTask(item.getKey()));
		assertEquals(1, lane.getStore().getStatus(null, 7L));

		List<PageFetchTask> polled = new ArrayList<PageFetchTask>();
		PageFetchTask task;
		while ((task = lane.poll(item)) != null) {
			polled.add(task);
		}
		// Polling returns all 5 tasks in put order, across both the buffer and the backend.
		assertEquals(sent, polled);
		assertEquals(0, lane.getStore().getStatus(null, 7L));
		// Once drained, the status drops to 0 and the item is removed from the store.
		assertNull(lane.getStore().findItem(item.getKey()));

		// closing with no buffer left still shuts the backend down
		lane.put(null, "8", sent.get(0));
		// Eviction writes the item's buffered task to the backend and leaves no buffer in memory.
		lane.getCache().evict(lane.getStore().findItem("DEFAULT#8"));
		assertTrue(lane.getCache().getBackend().hasTask("DEFAULT#8"));
		lane.shutdown();
		// Shutdown removes the task that eviction wrote to the backend.
		assertFalse(lane.getCache().getBackend().hasTask("DEFAULT#8"));
	}
}
