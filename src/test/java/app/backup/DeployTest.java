/*
 * Deploys crawl data rows against a local HTTP server that records each request as "path body" in
 * posts and answers 500 only for the path /fail. The helpers save deploy targets and data rows
 * through the context's config source and read a row's saved deploy log back. The tests run a
 * deploy, then check which paths were posted, in what order, and the deploy log. A deploy log
 * holds one "targetId:status:number" entry for each target, in target order, joined by ';'.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import com.soso.crawler.model.*;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;

import org.junit.jupiter.api.*;

/** Deploys crawl data rows to their targets over HTTP, on the context the program builds. */
class DeployTest {

	/**
	 * Set once in start and shared by every test and helper, so the helpers must not run before
	 * it.
	 */
	static CrawlerContext ctx;
	/**
	 * Bound to port 0 so the system picks a free port; target URLs are built from
	 * getAddress().getPort().
	 */
	static HttpServer server;
	/**
	 * Synchronized because the handler adds entries on server threads while the tests read the
	 * list; each test clears it right before the run it checks.
	 */
	static final List<String> posts = Collections.synchronizedList(new ArrayList<>());

	@BeforeAll
	static void start() throws Exception {
		ctx = TestApp.context();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Records the path and the whole request body, so a test can check both which target
			// was hit and which link value was sent.
			posts.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			// Only /fail answers 500, so a target whose URL ends in /fail is the one that fails;
			// the -1 length sends no response body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
			ex.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Saves an ACTIVE target with rules version 7 and when-key "daily", the same values the
	 * pending records in the second test use. The URL parameter name "link" matches the field name
	 * in the row JSON.
	 */
	static Crawler_DeployTable target(long site, String type, String path, Long targetSite) {
		Crawler_DeployTable t = new Crawler_DeployTable();
		t.setSiteId(site);
		t.setRulesVerId(7L);
		t.setWhenKey("daily");
		t.setName("to" + path);
		t.setDeployType(type);
		t.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		t.setTargetSiteId(targetSite);
		t.setUrlParamName("link");
		t.setStatus(DeployStatus.ACTIVE.name());
		ctx.getConfigSource().save(t);
		return t;
	}

	static Crawler_CrawlDataTable row(long site, String link, String log) {
		Crawler_CrawlDataTable cd = new Crawler_CrawlDataTable();
		cd.setSiteId(site);
		cd.setCrawlUrl("http://src.example/" + link);
		cd.setData(new DataText("[{\"name\":\"link\",\"value\":\"http://dst.example/" + link + "\"}]"));
		cd.setDeployLog(log);
		ctx.getConfigSource().save(cd);
		return cd;
	}

	static String log(Crawler_CrawlDataTable cd) {
		// Reads the row again through the service, so the result is the saved log and not the
		// state of the local object.
		return ctx.getCrawlDataService().findCrawlDataById(cd.getId()).getDeployLog();
	}

	/** The time budget is per thread (BackgroundWorker), so each run gets a new thread. */
	static void fresh(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		// Joining means every post and deploy log of that run is written before the assertions
		// read them.
		t.join();
	}

	@Test
	void deploysRowsOfTwoSitesAndQueuesTypeFourUrls() throws Exception {
		// Site ids come from nanoTime, so rows and targets left by earlier runs never fall under
		// these sites.
		long a = System.nanoTime(), b = a + 1;
		Crawler_SiteTable dst = new Crawler_SiteTable();
		dst.setName("deploy-dst");
		ctx.getConfigSource().save(dst);
		// a4 is type "4" with a target site, and it never posts to /none: the four expected posts
		// come from a1 (ra and ra2) and from b1 and b2 (rb).
		Crawler_DeployTable a1 = target(a, "1", "/a", null), a4 = target(a, "4", "/none", dst.getId());
		Crawler_DeployTable b1 = target(b, "1", "/b1", null), b2 = target(b, "2", "/b2", null);
		Crawler_CrawlDataTable ra = row(a, "ra", null), ra2 = row(a, "ra2", null), rb = row(b, "rb", null);
		CrawlDeployer deployer = new CrawlDeployer(ctx);
		posts.clear();
		fresh(() -> deployer.deployCrawlData(0, a, null, null));
		ctx.getSiteQueue().getDeploy().enqueue(0, b, null, true); // the DEPOLY continuation, through the queue
		// Site b is deployed on a queue thread, so this polls rb's log for up to 100 × 100 ms
		// before the assertions.
		for (int i = 0; i < 100 && log(rb) == null; i++) {
			Thread.sleep(100);
		}
		// 4 = 2 rows of site a × target a1 + 1 row of site b × targets b1 and b2.
		assertEquals(4, posts.size(), posts.toString());
		assertTrue(posts.get(0).startsWith("/a {") && posts.get(0).contains("http://dst.example/ra"), posts.get(0));
		// Both targets of site a are logged with status 1, a1 first, even though a4 sent no HTTP
		// request.
		assertTrue(log(ra).matches(a1.getId() + ":1:\\d+;" + a4.getId() + ":1:\\d+"), log(ra));
		assertTrue(log(ra2).matches(a1.getId() + ":1:\\d+;" + a4.getId() + ":1:\\d+"), log(ra2));
		assertTrue(log(rb).matches(b1.getId() + ":1:\\d+;" + b2.getId() + ":1:\\d+"), log(rb));

		assertEquals("200 OK", deployer.testDeploy(ra.getId(), a1.getId()));
		String msg = deployer.deployToActiveSites(b, rb.getId());
		// There is one more split piece than there are matches of "success", so the assertion
		// expects exactly two matches: one for each of b's targets.
		assertEquals(2, msg.split("success").length - 1, msg);
		// Site a + 99 has no targets; a data id of -5 matches no row, and its message carries that
		// id.
		assertEquals(Messages.get("crawldata.notfound.deploy"), deployer.deployToActiveSites(a + 99, ra.getId()));
		assertEquals(Messages.get("crawldata.notfound", -5L), deployer.deployToActiveSites(b, -5L));

		// an empty deploy log is read as no entries
		deployer.deployToSites(row(a, "rx", "").getId(), "daily", List.of(new DeployTarget(a4)), 3L);
		// The type 4 target stored the row's link value as a crawl URL of site dst, exactly once.
		assertEquals(1, ctx.getConfigSource().count("select from " + Crawler_CrawlUrlTable.class.getName()
				+ " where siteId == :s && url == :u", dst.getId(), "http://dst.example/rx"));
	}

	@Test
	void failureStopsTheRunAndPendingRowsCarryTheLogOver() throws Exception {
		// The +7 keeps c apart from the a and b ids that the other test takes from nanoTime.
		long c = System.nanoTime() + 7;
		// Targets are created in this order, so bad sits between ok and last.
		Crawler_DeployTable ok = target(c, "1", "/c", null), bad = target(c, "1", "/fail", null), last = target(c, "1", "/c3", null);
		Crawler_CrawlDataTable rc = row(c, "rc", null);
		DeployTableService pending = ctx.getDeployTableService();
		// a full page of rows without a target, dropped on the first page, comes before rc's pending row
		for (int i = 0; i < 50; i++) {
			pending.recordDeployFailure(-1L, c + 1000, null, 7L, "daily");
		}
		posts.clear();
		fresh(() -> new CrawlDeployer(ctx).deployCrawlData(0, c, null, null));
		// The run stops at the first failure: /c3 is never posted after /fail returns 500.
		assertEquals(List.of("/c", "/fail"), posts.stream().map(p -> p.split(" ")[0]).toList());
		String first = log(rc);
		// The failed target is logged with status -2, and no entry follows it.
		assertTrue(first.matches(ok.getId() + ":1:\\d+;" + bad.getId() + ":-2:\\d+"), first);

		// A FAILED pending row for rc under site c + 1000, which has no targets, so the pending
		// run meets a row it cannot deploy.
		Crawler_CrawlDataDeployTable orphan = new Crawler_CrawlDataDeployTable();
		orphan.setSiteId(c + 1000);
		orphan.setRulesVerId(7L);
		orphan.setWhen("daily");
		orphan.setCrawlDataId(rc.getId());
		orphan.setStatus(DeployTableService.FAILED);
		ctx.getConfigSource().save(orphan);
		pending.recordDeployFailure(-1L, c, null, 7L, "daily");
		// Points bad at ok's working URL, so the retry of bad now succeeds.
		bad.setUrl(ok.getUrl());
		ctx.getConfigSource().update(bad);
		posts.clear();
		fresh(() -> new CrawlDeployer(ctx).deployPendingRecords(0));
		// Only bad (now /c) and last are posted; ok is not sent again because its entry carries
		// over from the first log.
		assertEquals(List.of("/c", "/c3"), posts.stream().map(p -> p.split(" ")[0]).toList());
		String carried = log(rc);
		// The new log keeps ok's original entry and then has bad with status 1.
		assertTrue(carried.startsWith(first.substring(0, first.indexOf(';') + 1) + bad.getId() + ":1:"), carried);
		assertTrue(carried.matches(".*;" + last.getId() + ":1:\\d+"), carried);
		// After the run, no pending record is left for either site.
		assertTrue(pending.listDeployTableRange(0, 1000).stream().noneMatch(r -> r.getSiteId() == c || r.getSiteId() == c + 1000));
	}

	@Test
	void bloomFilterOnTheContextHashesAndReadsItsCount() {
		BloomFilter bf = new BloomFilter(ctx);
		assertTrue(bf.add("bf/one", "v") && bf.contains("bf/one", "v") && !bf.contains("bf/one", "w"));
		assertFalse(bf.isSaturated("bf/one"));
	}
}
