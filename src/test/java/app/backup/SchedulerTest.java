/*
 * Exercises the scheduler on the shared TestApp context. Each test writes sites and CRAWL schedule
 * rows through the config source, then calls either the scheduler's runSchedules or a task's
 * trigger directly. It reads the outcome back from schedule rows, store counts, or messages
 * captured from the "app" logger. Log lines are matched as exact strings, so sites get unique
 * names from System.nanoTime. Because the store is shared, each check looks only at rows its own
 * test created, by id or by task name.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_CrawlDataLogTable;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_ScheduleTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/** Schedules, site auto-crawl and the clean-ups on the running app's scheduler. */
class SchedulerTest {

	/**
	 * Adds an appender to the "app" logger and returns the list it fills with each rendered
	 * message. The list is thread-safe, so messages logged on other threads can be added while the
	 * test reads it. The appender stays attached after the method returns.
	 */
	private static List<String> appLog() {
		List<String> lines = new CopyOnWriteArrayList<String>();
		Logger.getLogger("app").addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				// Only the rendered message is stored, so no layout is needed.
				return false;
			}
		});
		return lines;
	}

	/**
	 * Saves a site with a unique name and the given auto flag, URL check regex and crawl interval.
	 * A null regex or interval is passed to the setter as null.
	 */
	private static Crawler_SiteTable site(CrawlerContext ctx, boolean auto, String regex, Integer interval) {
		Crawler_SiteTable site = new Crawler_SiteTable();
		site.setName("sched-" + System.nanoTime());
		site.setAuto(auto);
		site.setUrlCheckRegex(regex);
		site.setCrawlInterval(interval);
		site.setMaxCrawlQueueLimit(2);
		ctx.getConfigSource().save(site);
		return site;
	}

	/**
	 * Creates a CRAWL schedule with the given cron, which may be null. It then rewrites the stored
	 * row's params to {"siteId":"<id>"} and updates the row, tying the schedule to the site.
	 */
	private static Long add(CrawlerContext ctx, ScheduleServiceImpl service, String cron, Crawler_SiteTable site) {
		Long id = service.addSchedule(new ScheduleDef("CRAWL", cron, "test", null, 0, 0));
		Crawler_ScheduleTable row = row(ctx, id);
		row.setParams("{\"siteId\":\"" + site.getId() + "\"}");
		ctx.getConfigSource().update(row);
		return id;
	}

	private static Crawler_ScheduleTable row(CrawlerContext ctx, Long id) {
		return ctx.getConfigSource().findById(Crawler_ScheduleTable.class, id);
	}

	/**
	 * Fires the named task directly with a bean carrying a siteId parameter, without going through
	 * schedule rows. The cleaner tasks below are run with a null siteId.
	 */
	private static void run(CrawlerContext ctx, String task, Long siteId) {
		ScheduleBean bean = new ScheduleBean();
		bean.setTaskName(task);
		bean.addParameter("siteId", siteId);
		ScheduleManager.getInstance(ctx).getTask(task).trigger(bean);
	}

	@Test
	void schedulesFireAtTheirTimeUnlessLockedAndRecordRuns() {
		CrawlerContext ctx = TestApp.context();
		List<String> log = appLog();
		ScheduleServiceImpl service = new ScheduleServiceImpl(ctx);
		Crawler_SiteTable a = site(ctx, false, null, null);
		Crawler_SiteTable b = site(ctx, false, null, 3600);
		// Fires every minute, so after a run its next time lies in the future.
		Long cron = add(ctx, service, "0 * * * * ?", a);
		Long interval = add(ctx, service, null, b); // the site's interval counts
		// A cron that is not due while the test runs, so runSchedules leaves its last time empty.
		Long never = add(ctx, service, "0 0 0 1 1 ? 2099", a);
		// A five-field expression is rejected. The accepted ones above put seconds first and have
		// six or seven fields.
		assertThrows(IllegalArgumentException.class, () -> service.addSchedule(new ScheduleDef("CRAWL", "* * * * *", null, 60, 0, 0)));
		// Called after every row's params were rewritten and before the run, which must see the
		// site ids for the log checks below to pass.
		service.refreshSchedules();
		ctx.getScheduler().runSchedules();
		// Both sites have auto off, so the task only logs that auto crawl is closed. The runs are
		// still recorded on the schedule rows.
		assertTrue(log.contains("Auto crawl is closed for site " + a.getName() + "."));
		assertTrue(log.contains("Auto crawl is closed for site " + b.getName() + "."));
		Date cronLast = row(ctx, cron).getLastTime();
		Date intervalLast = row(ctx, interval).getLastTime();
		assertNotNull(cronLast);
		assertNotNull(intervalLast);
		assertTrue(row(ctx, cron).getNextTime() > System.currentTimeMillis());
		// The next time is the last time plus the site's 3600-second interval. With a last time of
		// t ms, the next time is t + 3,600,000.
		assertEquals(intervalLast.getTime() + 3600 * 1000L, row(ctx, interval).getNextTime());
		assertNull(row(ctx, never).getLastTime());

		// Holding the CRAWL task's lock under the cron schedule's id makes the second run log
		// "Schedule[CRAWL] locked.". Both rows keep their last times, so the lock also blocks the
		// interval schedule.
		ScheduleBean lock = new ScheduleBean();
		lock.setId(cron);
		ScheduledTask task = ScheduleManager.getInstance(ctx).getTask("CRAWL");
		assertTrue(task.tryLock(lock));
		ctx.getScheduler().runSchedules();
		task.release(lock);
		assertTrue(log.contains("Schedule[CRAWL] locked."));
		assertEquals(cronLast, row(ctx, cron).getLastTime());
		assertEquals(intervalLast, row(ctx, interval).getLastTime());

		// A manual trigger runs even the schedule that is not due. Afterwards its last time is set
		// and its next time is -1.
		assertTrue(service.triggerSchedule(b.getId(), never));
		assertNotNull(row(ctx, never).getLastTime());
		assertEquals(-1L, row(ctx, never).getNextTime());
		// The site id was written as a JSON string, so it comes back as a String.
		assertEquals(b.getId().toString(), service.getScheduleParams(interval).get("siteId"));
		// The JSON listing formats createDate with the date format taken from the context's DNS
		// cache. The expected text is built with the same pattern.
		String created = new SimpleDateFormat(ctx.getDnsCache().getDateFormat()).format(row(ctx, cron).getCreateDate());
		assertTrue(service.listSchedulesJson(cron).contains("\"createDate\":\"" + created + "\""));
		// Removal returns true once, then false for the id that is gone.
		assertTrue(service.removeSchedule(never));
		assertFalse(service.removeSchedule(never));
	}

	@Test
	void autoCrawlStartsOnlySitesWithAutoOnAndRules() {
		CrawlerContext ctx = TestApp.context();
		List<String> log = appLog();
		// Three sites: auto off; auto on with a regex that does not compile, which is logged as
		// having no crawl rules; and auto on with a valid regex, the only one expected to start.
		Crawler_SiteTable off = site(ctx, false, "http://a/.*", null);
		Crawler_SiteTable noRules = site(ctx, true, "([", null);
		Crawler_SiteTable on = site(ctx, true, "http://a/.*", null);
		for (Crawler_SiteTable site : new Crawler_SiteTable[] { off, noRules, on }) {
			run(ctx, "CRAWL", site.getId());
		}
		assertTrue(log.contains("Auto crawl is closed for site " + off.getName() + "."));
		assertTrue(log.contains(noRules.getName() + ", the site has no crawl rules."));
		assertTrue(log.contains("Start crawling site " + on.getName() + "."));
		assertFalse(log.contains("Start crawling site " + off.getName() + "."));
		assertFalse(log.contains("Start crawling site " + noRules.getName() + "."));
	}

	@Test
	void crawlLogCleanerDeletesAtMostFiveBatchesOfFifty() {
		CrawlerContext ctx = TestApp.context();
		// Counts only this test's rows by task name, since other tests add crawl logs to the same
		// store.
		String mine = "select from " + Crawler_CrawlDataLogTable.class.getName() + " where taskName == :t";
		String task = "clean-" + System.nanoTime();
		// With 460 rows, one run removes at most five batches of fifty, so 460 - 250 = 210 remain.
		for (int i = 0; i < 460; i++) {
			ctx.getConfigSource().save(log(task, new Date()));
		}
		run(ctx, "CLEAN_CRAWL_LOG", null);
		assertEquals(460 - 250, ctx.getConfigSource().count(mine, task));
	}

	/**
	 * Builds an unsaved crawl log row, marked finished, with the given task name and creation
	 * date.
	 */
	private static Crawler_CrawlDataLogTable log(String task, Date created) {
		Crawler_CrawlDataLogTable log = new Crawler_CrawlDataLogTable();
		log.setTaskName(task);
		log.setIsFinished(true);
		log.setCreateDate(created);
		return log;
	}

	@Test
	void invalidDataCleanupRemovesOnlyRecordsAWeekOld() {
		CrawlerContext ctx = TestApp.context();
		ConfigSource db = ctx.getConfigSource();
		// Rows 0 and 1 are invalid URLs and rows 2 and 3 are crawl logs. Even indexes are dated 8
		// days back and odd ones 6, so each pair has one row past the seven-day cut and one inside
		// it.
		Object[] rows = new Object[4];
		for (int i = 0; i < 4; i++) {
			Date created = DateUtil.daysFromNow(i % 2 == 0 ? -8 : -6);
			if (i < 2) {
				Crawler_CrawlUrlTable url = new Crawler_CrawlUrlTable();
				url.setUrl("http://old/" + System.nanoTime());
				url.setIsInvalid(true);
				url.setCreateDate(created);
				rows[i] = url;
			} else {
				rows[i] = log("CRAWL", created);
			}
			db.save(rows[i]);
		}
		run(ctx, "CLEAN_INVALID_DATA", null);
		// Only the 8-day-old row of each kind is deleted. The 6-day-old ones remain.
		assertNull(db.findById(Crawler_CrawlUrlTable.class, ((Crawler_CrawlUrlTable) rows[0]).getId()));
		assertNotNull(db.findById(Crawler_CrawlUrlTable.class, ((Crawler_CrawlUrlTable) rows[1]).getId()));
		assertNull(db.findById(Crawler_CrawlDataLogTable.class, ((Crawler_CrawlDataLogTable) rows[2]).getId()));
		assertNotNull(db.findById(Crawler_CrawlDataLogTable.class, ((Crawler_CrawlDataLogTable) rows[3]).getId()));
	}
}
