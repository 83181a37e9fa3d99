/*
 * Drives the stored schedules from a daemon timer that calls runSchedules every minute, starting
 * one minute after start. start registers the three task handlers before creating the timer, so
 * the first tick already finds them. A schedule counts as locked while its id is in the running
 * set. After a run, its last time becomes now and its next time is worked out in the configured
 * zone and saved.
 */
package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import javax.servlet.ServletContext;

/**
 * The application's scheduler: runs the stored schedules once a minute.
 */
public class JobScheduler extends AbstractScheduler {

	/**
	 * One minute in milliseconds, used as both the first delay and the period.
	 */
	private static final long PERIOD = 60 * 1000L;

	private final CrawlerContext context;

	/** Ids of the schedules whose task is running. */
	private final Set<Long> running = Collections.synchronizedSet(new HashSet<Long>());

	public JobScheduler(CrawlerContext context) {
		this.context = context;
	}

	/**
	 * Registers the tasks and starts the timer; its first run is one period from now.
	 */
	public void start(ServletContext sc) {
		handleContext(new ScheduleContext(context));
		// The daemon flag keeps this timer thread from holding the JVM open on shutdown.
		Timer timer = new Timer("JobScheduler", true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Catching Throwable keeps the timer running. An exception escaping run would
				// cancel the java.util.Timer, and no later tick would fire.
				try {
					runSchedules();
				} catch (Throwable e) {
					ErrorLogger.error("Run schedules failure.", e);
				}
			}
		}, PERIOD, PERIOD);
	}

	@Override
	public List<ScheduleBean> getSchedules() {
		return context.getScheduleDao().getSchedules();
	}

	public Set<Long> getRunning() {
		return running;
	}

	@Override
	protected TimeZone getTimeZone() {
		return context.getDnsCache().getTimeZone();
	}

	/**
	 * The site's crawl interval in seconds, 0 when it has none.
	 */
	@Override
	protected int getInterval(Long siteId) {
		Crawler_SiteTable site = context.getSiteService().findById(siteId);
		// Both a missing site and a site without an interval give 0.
		return site == null || site.getCrawlInterval() == null ? 0 : site.getCrawlInterval();
	}

	@Override
	protected boolean isLocked(Long scheduleId) {
		return running.contains(scheduleId);
	}

	@Override
	protected void afterExecute(ScheduleBean scheduleBean) {
		scheduleBean.setLastTime(new Date());
		// The next time is computed in the configured zone from getTimeZone, so changing time.zone
		// and reloading the settings moves later runs.
		scheduleBean.setNextTime(new ScheduleMatcher().nextTime(scheduleBean, getTimeZone()));
		context.getScheduleDao().updateRunTimes(scheduleBean.getId(), scheduleBean.getLastTime(),
				scheduleBean.getNextTime());
	}

	@Override
	protected void handleContext(ScheduleContext scheduleContext) {
		CrawlerContext ctx = scheduleContext.getContext();
		registerHandler(LogType.CRAWL, new SiteAutoCrawlTask(ctx));
		registerHandler("CLEAN_CRAWL_LOG", new CrawlLogCleaner(ctx));
		registerHandler("CLEAN_INVALID_DATA", new InvalidDataCleanupTask(ctx));
	}
}
