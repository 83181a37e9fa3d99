/*
 * Runs pages, crawl URLs and crawl logs through the running app against a local HTTP server. The
 * server counts hits per path, can hold responses behind a latch, and fails paths that start with
 * /fail. Messages of the "app" logger are captured in a list, so tests can count START, SUCCESS
 * and FAILURE lines per URL. Each URL and site is made unique with nanoTime, so counts from other
 * tests do not mix in. The tests enqueue or save URLs, poll until the counters settle, then check
 * the page counts, log lines and URL rows.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import com.soso.crawler.model.Crawler_CrawlDataLogTable;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Crawling one page, crawl URLs and crawl logs on the running app. */
class PipelineTest {

	private static HttpServer http;
	/**
	 * Keyed by the full request path, including the "-nanoTime" suffix that url() adds.
	 */
	private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	/**
	 * Starts at a count of zero, so await returns at once; a test swaps in a latch of one to hold
	 * fetches, and it is volatile so server threads see the swap.
	 */
	private static volatile CountDownLatch gate = new CountDownLatch(0);
	/**
	 * Copy-on-write, so the appender can add from crawl threads while tests stream over it.
	 */
	private static final List<String> lines = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void serve() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			hits.computeIfAbsent(p, k -> new AtomicInteger()).incrementAndGet();
			try {
				// Waits at most 20 seconds, so a latch that is never released cannot hang the
				// server for good.
				gate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = ("<html>" + p + "</html>").getBytes("UTF-8");
			// startsWith rather than equals, because every path carries a suffix such as
			// /fail-123.
			ex.sendResponseHeaders(p.startsWith("/fail") ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// A cached pool lets held requests wait in parallel; without it, one blocked request would
		// delay the next.
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		// Only the message is kept, so level tags such as [SUCCESS] must appear in the message
		// text for logged() to find them.
		Logger.getLogger("app").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				lines.add(String.valueOf(e.getMessage()));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
	}

	@AfterAll
	static void stop() {
		http.stop(0);
	}

	private static String url(String path) {
		// The nanoTime suffix makes each URL unique, so the hits and log lines of one URL belong
		// only to this call.
		return "http://127.0.0.1:" + http.getAddress().getPort() + path + "-" + System.nanoTime();
	}

	/**
	 * realtime sets both auto and realtimeCrawl; a null regex leaves the URL check unset.
	 */
	private static Long site(CrawlerContext ctx, boolean realtime, String regex) {
		Crawler_SiteTable site = new Crawler_SiteTable();
		site.setName("pipeline-" + System.nanoTime());
		site.setAuto(realtime);
		site.setRealtimeCrawl(realtime);
		site.setQueueName("DEFAULT");
		site.setDelay(0);
		site.setUrlCheckRegex(regex);
		ctx.getConfigSource().save(site);
		return site.getId();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 300 × 100 ms = 30 seconds, then asserts, so a timeout fails the test
		// instead of passing silently.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	private static long logged(String url, String level) {
		return lines.stream().filter(l -> l.contains(url) && l.contains(level)).count();
	}

	@Test
	void crawlDataFetchesPagesAndRetriesFailures() throws Exception {
		CrawlerContext ctx = TestApp.context();
		Long siteId = site(ctx, false, null);
		String[] urls = { url("/ok1"), url("/ok2"), url("/fail") };
		// The log id is also the tag under which the page store counts IN, OUT and FE pages for
		// this run.
		Long logId = ctx.getCrawlLogApi().createLogEntry(siteId, "CRAWL", "DEFAULT");
		for (String u : urls) {
			assertTrue(ctx.getCrawlUrlApi().saveUrl(u, siteId, null, null, null));
			Long id = ctx.getCrawlUrlApi().findByUrl(siteId, u).getId();
			ctx.getSiteQueue().getCrawlData().enqueueCrawlData(siteId, id, u, u, false, false, null, 0,
					"DEFAULT", logId, 0, 1, 0, 0, 0, 0, 0);
		}
		// One first fetch plus the retries: with a retry count of 2, tries is 3, and 2 + 3 = 5
		// pages go OUT.
		int tries = ctx.getRetryCount() + 1;
		PageStore counts = ctx.getPageStore();
		String log = String.valueOf(logId);
		waitFor(() -> counts.countPagesByTag("OUT", log) == 2 + tries);
		assertEquals(2 + tries, (int) counts.countPagesByTag("IN", log));
		for (int i = 0; i < 2; i++) {
			assertEquals(1, logged(urls[i], "[START]"));
			assertEquals(1, logged(urls[i], "[SUCCESS]"));
		}
		String bad = urls[2];
		// Cutting the URL at "/fail" gives the path key, e.g. /fail-123, under which the server
		// counted hits.
		assertEquals(tries, hits.get(bad.substring(bad.indexOf("/fail"))).get());
		assertEquals(tries, logged(bad, "[FAILURE]"));
		// The failed URL is counted once under FE, even though it was fetched tries times.
		assertEquals(1, (int) counts.countPagesByTag("FE", log));
		Crawler_CrawlUrlTable failed = ctx.getCrawlUrlApi().findByUrl(siteId, bad);
		assertEquals(StatusCodes.STATUS_FAILURE, failed.getStatus());
		// After all tries fail, the URL is both marked as a failure and flagged invalid.
		assertTrue(failed.getIsInvalid());
	}

	@Test
	void crawlUrlsAreSavedFoundListedCountedUpdatedAndDeleted() {
		CrawlerContext ctx = TestApp.context();
		CrawlUrlApi api = ctx.getCrawlUrlApi();
		Long siteId = site(ctx, false, "^http://127\\.0\\.0\\.1:");
		String u = url("/page");
		// Surrounding spaces are trimmed, and saving the same URL again still returns true while
		// the count stays at 1.
		assertTrue(api.saveUrl(" " + u + " ", siteId, null, null, null));
		assertTrue(api.saveUrl(u, siteId, null, null, null));
		// The example.org URL fails the site's regex and the blank URL is refused, so neither is
		// saved.
		assertFalse(api.saveUrl("http://example.org/x", siteId, null, null, null));
		assertFalse(api.saveUrl("  ", siteId, null, null, null));
		assertEquals(1, api.countUrls(siteId, "", null));
		assertEquals(1, api.countUrls(siteId, u, "0"));
		// The remote CU counter for the site follows the saved URL count.
		assertEquals(1, (int) ctx.getRemoteCounter().getCount("CU", String.valueOf(siteId)));

		Crawler_CrawlUrlTable row = api.findByUrl(siteId, u);
		assertEquals(u, api.getUrlById(row.getId()));
		assertEquals(row.getId(), api.listUrls(siteId, null, null, 0, 10).get(0).getId());
		assertEquals(1, api.listPendingUrls(siteId, 0, 10).size());

		row.setFetchTimes(4);
		api.updateUrl(row);
		assertEquals(4, (int) api.getCrawlUrl(row.getId()).getFetchTimes());
		// updateStatus returns the updated row; after status -44 the URL is not pending, and the
		// pending list is null rather than empty.
		assertEquals(-44, (int) api.updateStatus(row.getId(), -44).getStatus());
		assertNull(api.listPendingUrls(siteId, 0, 10));
		assertEquals(0, api.countUrls(siteId, u, "0"));
		assertTrue(api.saveUrl(u, siteId, null, null, null)); // an invalid URL saved again is pending again
		assertFalse(api.getCrawlUrl(row.getId()).getIsInvalid());

		// deleteUrl reports one deleted row, and the CU counter drops back to 0.
		assertEquals(1, api.deleteUrl(siteId, u));
		assertFalse(api.hasUrls(siteId));
		assertEquals(0, (int) ctx.getRemoteCounter().getCount("CU", String.valueOf(siteId)));

		// links of a JSON map are resolved against their page; pending URLs page from the offset
		String page = url("/list") + "/";
		// With page ending in '/', "a" resolves to page + "a" and "../b" to a sibling; the
		// example.org link fails the regex, so 2 URLs are saved.
		assertTrue(api.saveUrlsFromJson(page, siteId, "{\"" + page + "\":[\"a\",\"../b\",\"http://example.org/c\"]}"));
		assertEquals(2, api.countUrls(siteId, "", null));
		String chinese = url("/列表") + "/"; // a page URL that needs escaping
		assertTrue(api.saveUrlsFromJson(chinese, siteId, "{\"" + chinese + "\":[\"d\"]}"));
		assertEquals(3, api.countUrls(siteId, "", null));
		assertNotNull(api.findByUrl(siteId, page + "a"));
		// Offset 1 with a page size of 1 returns a different row than offset 0.
		List<Crawler_CrawlUrlTable> second = api.listPendingUrls(siteId, 1, 1);
		assertEquals(1, second.size());
		assertNotEquals(api.listPendingUrls(siteId, 0, 1).get(0).getId(), second.get(0).getId());
	}

	@Test
	void crawlLogCountsAndFinishesIntoSiteStatistics() throws Exception {
		CrawlerContext ctx = TestApp.context();
		CrawlLogApi logs = ctx.getCrawlLogApi();
		// The parent log belongs to another site, so the URLs of the realtime site get a dependent
		// task log of their own.
		Long parent = logs.createLogEntry(site(ctx, false, null), "CRAWL", "DEFAULT");
		Long siteId = site(ctx, true, null);
		gate = new CountDownLatch(1); // hold the fetches until both URLs are queued
		try {
			assertTrue(ctx.getCrawlUrlApi().saveUrl(url("/a"), siteId, parent, null, null));
			assertTrue(ctx.getCrawlUrlApi().saveUrl(url("/b"), siteId, parent, null, null));
		} finally {
			// Released in finally, so held server threads go on even if a save throws.
			gate.countDown();
		}
		List<Long> tasks = logs.listDependentIds(parent);
		// Both URLs saved under the parent share one dependent task.
		assertEquals(1, tasks.size());
		Long task = tasks.get(0);
		assertEquals(siteId, logs.getSiteId(task));
		waitFor(() -> Boolean.TRUE.equals(logs.getLogTable(task).getIsFinished()));
		Crawler_CrawlDataLogTable row = logs.getLogTable(task);
		// Both URLs went into the task's queue and both came out before it was marked finished.
		assertEquals(2, (int) row.getUrlQueueIn());
		assertEquals(2, (int) row.getUrlQueueOut());
		assertEquals(2, (int) ctx.getSiteStats().getStats(siteId).get("pages"));
		assertEquals(0, (int) ctx.getSiteStats().getStats(siteId).get("errors"));
		assertTrue(logs.areSubTasksFinished(parent));
		assertEquals(1, logs.listFinishedLogs(siteId, 0, 10).size());

		String solo = url("/solo"); // a realtime URL without a crawl log is fetched once, not failed
		assertTrue(ctx.getCrawlUrlApi().saveUrl(solo, siteId, null, null, null));
		waitFor(() -> logged(solo, "[SUCCESS]") == 1);
		assertEquals(0, logged(solo, "[FAILURE]"));
	}
}
