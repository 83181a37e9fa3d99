/*
 * Drives the alert, webhook, spider-rate and URL-check services, each built on the shared TestApp
 * context. Effects are observed through a local GreenMail SMTP server, a JDK HttpServer, captured
 * "app" log output, or config-source queries. Alerts are mailed when the site's notice setting has
 * addresses and a template, and only logged otherwise. Webhook payloads are posted as JSON.
 * Spider-rate rows are trimmed to two days. URL-check settings are cached per id, refreshed on
 * update and gone after delete.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.soso.crawler.bean.RuleEntry;
import com.soso.crawler.model.Crawler_SiteTable;
import com.soso.crawler.model.Crawler_SpiderRateTable;
import com.soso.crawler.model.Crawler_UrlCheckTable;
import com.sun.net.httpserver.HttpServer;

import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

/** Alerts, webhooks, spider rate, URL checks on the context the program builds. */
class ServicesTest {

	/**
	 * Saves a site with only a name and returns the id the store assigned.
	 */
	private static Long newSite(CrawlerContext ctx, String name) {
		Crawler_SiteTable site = new Crawler_SiteTable();
		site.setName(name);
		ctx.getConfigSource().save(site);
		return site.getId();
	}

	@Test
	void alertMailsTheFilledTemplateOrOnlyLogs() throws Exception {
		CrawlerContext ctx = TestApp.context();
		AppSettings settings = AppSettings.getInstance();
		// The SMTP server listens on the host and port from the app's mail settings, so the alert
		// service's mail reaches it.
		GreenMail smtp = new GreenMail(new ServerSetup(Integer.parseInt(settings.getString("mail.smtp.port")),
				settings.getString("mail.smtp.host"), ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// Captures "app" log output as text. The appender is removed in finally so it does not
		// collect for later tests.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger("app").addAppender(appender);
		try {
			Long mailed = newSite(ctx, "alert-mailed");
			Long quiet = newSite(ctx, "alert-quiet");
			SiteConfig notice = new SiteConfig();
			// GreenMail stores one message per recipient, so these two addresses account for the
			// two mails awaited below.
			notice.setEmails("ops@example.com;dev@example.com");
			// ${ERROR_REPORT} is filled with the report lines; the body must still start with the
			// template's fixed prefix.
			notice.setTemplate("Report for ops:${ERROR_REPORT}");
			ctx.getConfigSource().save(notice);
			CrawlAlertServiceImpl alerts = new CrawlAlertServiceImpl(ctx);
			// Thresholds are positional. As the report lines below show, the first (100) is
			// compared with URLs crawled and the third (2) with URL exceptions. The last argument
			// links the notice setting.
			Long id = alerts.saveAlert(null, mailed, 100, 10, 2, 1, notice.getId());
			assertEquals(id, alerts.saveAlert(null, mailed, 100, 10, 2, 1, notice.getId()), "one alert per site");
			// No notice setting is linked, so this site's alerts can only be logged.
			alerts.saveAlert(null, quiet, 100, null, null, null, null);

			alerts.checkAlertThresholds(mailed, 50, 20, 5, 1); // queue-out below, exceptions above
			assertTrue(smtp.waitForIncomingEmail(10000, 2));
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals("Crawl alert for site alert-mailed", mails[0].getSubject());
			String body = (String) mails[0].getContent();
			assertTrue(body.startsWith("Report for ops:"), body);
			assertTrue(body.contains("URLs crawled: 50, alert threshold: 100.")
					&& body.contains("URL exceptions: 5, alert threshold: 2."), body);
			assertFalse(body.contains("Data records"), body);

			// The quiet site's report goes to the log instead of the mail server.
			alerts.checkAlertThresholds(quiet, 7, 0, 0, 0);
			assertTrue(log.toString().contains("URLs crawled: 7, alert threshold: 100."), log.toString());
			alerts.saveAlert(null, quiet, 5, null, null, null, null); // a new threshold applies at once
			alerts.checkAlertThresholds(quiet, 4, 0, 0, 0);
			assertTrue(log.toString().contains("URLs crawled: 4, alert threshold: 5."), log.toString());
			// Pauses so that any extra mail would have arrived before the count is checked.
			Thread.sleep(500);
			assertEquals(2, smtp.getReceivedMessages().length, "no notice setting: no mail");
		} finally {
			Logger.getLogger("app").removeAppender(appender);
			smtp.stop();
		}
	}

	@Test
	void webhookAlertIsPostedWithTheAdjustedCount() throws Exception {
		CrawlerContext ctx = TestApp.context();
		// Collects "METHOD body" for each request to /hook. The handler answers 204 with no body.
		BlockingQueue<String> posts = new ArrayBlockingQueue<String>(10);
		// Port 0 lets the system pick a free port, which is read back below to build the hook URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hook", exchange -> {
			posts.add(exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			Long site = newSite(ctx, "hooked");
			newSite(ctx, "unhooked");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hook";
			WebhookServiceImpl hooks = new WebhookServiceImpl(ctx);
			assertEquals(site, hooks.saveWebhook(site, url + "-old"));
			// The first URL is read here before the second save replaces it.
			assertEquals(url + "-old", hooks.getWebhookInfo(site).getUrl());
			hooks.saveWebhook(site, url); // evicts the cached URL
			assertEquals(url, hooks.getWebhookInfo(site).getUrl());

			// Adjusting by zero is used to read the site's alert counter as a baseline.
			int before = ctx.getSiteService().adjustCounter(site, 0);
			// A send with 0 in the fifth argument raises the counter, so the post carries before +
			// 1. createdAt is the given Date in epoch milliseconds.
			hooks.sendWebhookAlert(site, new Date(1700000000000L), 40, 12, 0, 1, 9);
			String post = posts.poll(15, TimeUnit.SECONDS);
			assertNotNull(post, "no webhook call");
			assertTrue(post.startsWith("POST {"), post);
			assertTrue(post.contains("\"alertCount\":" + (before + 1)) && post.contains("\"siteId\":" + site)
					&& post.contains("\"createdAt\":1700000000000") && post.contains("\"urlQueueOut\":40"), post);
			hooks.sendWebhookAlert(site, new Date(), 40, 12, 3, 1, 9); // an exception lowers the count
			post = posts.poll(15, TimeUnit.SECONDS);
			assertTrue(post != null && post.contains("\"alertCount\":" + before), post);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void spiderRatesRecordCleanAndKeepHistory() {
		CrawlerContext ctx = TestApp.context();
		ConfigSource store = ctx.getConfigSource();
		String all = "select from " + Crawler_SpiderRateTable.class.getName();
		// Empties the rate table so the counts below cover only rows made here.
		store.deleteRange(all, 0, Long.MAX_VALUE);
		// Midnight today in the JVM's default time zone.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long midnight = cal.getTimeInMillis();
		long now = System.currentTimeMillis();
		// 2*24*60 + 30 older rows in one transaction; the newest of them is from 00:00:01 today
		List<Crawler_SpiderRateTable> rows = new ArrayList<Crawler_SpiderRateTable>();
		// Row i is stamped i minutes before 00:00:01 today, so the 2,910 rows reach back 2,909
		// minutes. Only row 0 carries today's day value.
		for (int i = 0; i < 2 * 24 * 60 + 30; i++) {
			Crawler_SpiderRateTable row = new Crawler_SpiderRateTable();
			row.setCount(i);
			row.setTimestamp(midnight + 1000 - i * 60000L);
			row.setDay(i == 0 ? midnight : midnight - 86400000L);
			rows.add(row);
		}
		// Saved in a single transaction through a persistence session on the store's factory.
		PersistenceSession session = PersistenceFactory.getInstance().openSession(store.getFactoryId());
		session.begin();
		session.getManager().makePersistentAll(rows);
		session.commit();
		session.close();

		Long siteA = newSite(ctx, "rate-a");
		Long siteB = newSite(ctx, "rate-b");
		String day = DateUtil.format(new Date(), "yyyy-MM-dd", ctx.getDnsCache().getTimeZone());
		// Reads today's DOUT count before adding 3 and 4 for two sites, so the new rate row should
		// hold out + 7.
		int out = ctx.getRetryBackoff().getCount(CacheType.DOUT.name(), day);
		ctx.getRetryBackoff().record(3, CacheType.DOUT.name(), siteA);
		ctx.getRetryBackoff().record(4, CacheType.DOUT.name(), siteB);

		SpiderRateServiceImpl rates = new SpiderRateServiceImpl(ctx);
		// Recording makes 2,911 rows. Cleaning removes the 31 with i from 2,879 to 2,909, leaving
		// 2 * 24 * 60 = 2,880 and none older than row 2,878's timestamp.
		assertTrue(rates.recordSpiderRate());
		assertTrue(rates.cleanOldRates());
		assertEquals(2 * 24 * 60, store.count(all), "two days of rows are kept");
		assertEquals(0, store.count(all + " where timestamp < :t", midnight + 1000 - 2878 * 60000L), "oldest rows go");

		List<Long[]> today = rates.findTodayRates(); // newest first; the 00:00:01 row counts as today
		assertEquals(2, today.size());
		// The new row holds today's DOUT total, and its timestamp is no earlier than the start of
		// the test.
		assertEquals(Long.valueOf(out + 7), today.get(0)[1]);
		assertTrue(today.get(0)[0] >= now);
		assertEquals(Long.valueOf(midnight + 1000), today.get(1)[0]);

		List<Long[]> history = rates.getRateHistory();
		int size = history.size();
		assertTrue(size >= 1);
		rates.recordSpiderRate();
		history = rates.getRateHistory();
		assertEquals(size + 1, history.size(), "a record is appended to the cached history");
		assertEquals(Long.valueOf(out + 7), history.get(history.size() - 1)[1]);
	}

	@Test
	void urlChecksStoreCacheAndCheck() {
		CrawlerContext ctx = TestApp.context();
		Long site1 = newSite(ctx, "check-1");
		Long site2 = newSite(ctx, "check-2");
		UrlCheckServiceImpl checks = new UrlCheckServiceImpl(ctx);
		Crawler_UrlCheckTable row = new Crawler_UrlCheckTable();
		row.setSiteId(site1);
		row.setName("price page");
		// The code list has a blank entry between commas; 500 still counts as an error code below.
		row.setDefinitionErrorResponseCode("404, ,500");
		Long id = checks.addUrlCheck(row);
		// Duplicates are checked per site and by name. Passing the check's own id excludes it from
		// the match.
		assertTrue(checks.isUrlCheckDuplicate(site1, null, "price page"));
		assertFalse(checks.isUrlCheckDuplicate(site1, id, "price page"));
		assertFalse(checks.isUrlCheckDuplicate(site2, null, "price page"));
		assertEquals(1, checks.listUrlChecks(site1).size());
		// An errorTimesAllowed that was never set is stored as 0.
		assertEquals(Integer.valueOf(0), checks.getUrlCheck(id).getErrorTimesAllowed());

		UrlCheckSettings cached = checks.getUrlCheckSettings(id);
		// Settings are cached, so the same instance comes back until the check is updated.
		assertSame(cached, checks.getUrlCheckSettings(id));
		Crawler_UrlCheckTable edit = checks.getUrlCheck(id);
		edit.setDefinitionErrorCount(5);
		edit.setDefinitionErrorRules("price == '0'");
		edit.setSourceContain(true);
		edit.setSourceContainText("in stock");
		// Updating refreshes the cached settings, so the next read sees the error count of 5.
		assertEquals(id, checks.updateUrlCheck(edit));
		UrlCheckSettings setting = checks.getUrlCheckSettings(id);
		assertEquals(Integer.valueOf(5), setting.getDefinitionErrorCount());
		assertEquals(1, checks.queryUrlCheck("price", site1).getResults().size());
		assertEquals(0, checks.queryUrlCheck("price", site2).getResults().size());

		// response code list with a blank entry, then the content check
		assertThrows(UrlCheckException.class, () -> checks.checkResponse(setting, new PageResponse(500, "in stock")));
		assertThrows(UrlCheckException.class, () -> checks.checkResponse(setting, new PageResponse(200, "sold out")));
		checks.checkResponse(setting, new PageResponse(200, "2 in stock"));

		List<List<RuleEntry>> free = Collections.singletonList(Arrays.asList(new RuleEntry("price", "0")));
		List<List<RuleEntry>> paid = Collections.singletonList(Arrays.asList(new RuleEntry("price", "12")));
		// With 3 matches, below the definition error count of 5, the result is an error whose
		// report gives the match count. With 6 matches, the rule price == '0' decides.
		UrlCheckResult few = checks.checkCrawledPage(setting, paid, site1, "/p", 200, 3);
		assertTrue(few.isError() && few.getReport().contains("Matches found: 3"), few.getReport());
		assertTrue(checks.checkCrawledPage(setting, free, site1, "/p", 200, 6).isError());
		assertFalse(checks.checkCrawledPage(setting, paid, site1, "/p", 200, 6).isError());
		setting.setDefinitionErrorRules("price"); // a non-Boolean result is no error
		assertFalse(checks.checkCrawledPage(setting, free, site1, "/p", 200, 6).isError());

		assertTrue(checks.deleteUrlCheck(id));
		// After deletion the settings cannot be read at all, cached or not.
		assertThrows(BackupNotFoundException.class, () -> checks.getUrlCheckSettings(id));
	}
}
