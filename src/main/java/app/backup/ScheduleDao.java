/*
 * Reads and writes schedule rows through the context's config source and turns them into the
 * ScheduleBean list the scheduler polls. start rebuilds that list from every stored row and swaps
 * it in with one assignment, so a reader of getSchedules sees the old list or the finished new
 * one, never a half-built one. insert and update reject a bad cron expression before touching the
 * store. Params are stored as a JSON string map that parse decodes. Run times and crawl-log
 * cleanup go through the same context.
 */
package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_ScheduleTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.CronExpression;

/**
 * Stored schedules (Crawler_ScheduleTable) and the loaded list the scheduler runs.
 */
public class ScheduleDao {

	/**
	 * Query prefix over all stored schedule rows; findSchedules and update append their filter or
	 * order clause.
	 */
	private static final String SELECT = "select from " + Crawler_ScheduleTable.class.getName();

	private CrawlerContext context;

	/**
	 * Starts empty so getSchedules returns a list even before start has run; volatile so a list
	 * published by one thread is seen by the scheduler's thread.
	 */
	private volatile List<ScheduleBean> schedules = Collections.emptyList();

	public ScheduleDao(CrawlerContext context) {
		this.context = context;
	}

	/**
	 * Loads the stored schedules for the scheduler, replacing those loaded before.
	 */
	public void start() {
		List<ScheduleBean> beans = new ArrayList<ScheduleBean>();
		for (Crawler_ScheduleTable row : findSchedules(null)) {
			beans.add(toBean(row));
		}
		schedules = beans;
		AppLogger.info("Schedules loaded: " + beans.size());
	}

	public List<ScheduleBean> getSchedules() {
		return schedules;
	}

	/**
	 * The schedule with the given id, or all schedules when the id is null.
	 */
	@SuppressWarnings("unchecked")
	public List<Crawler_ScheduleTable> findSchedules(Long id) {
		// A null id selects every row ordered by id, so start builds the beans in a stable order.
		if (id == null) {
			return context.getConfigSource().query(SELECT + " order by id");
		}
		return context.getConfigSource().query(SELECT + " where id == :id", id);
	}

	public List<ScheduleDef> newList() {
		return new ArrayList<ScheduleDef>();
	}

	public ScheduleDef toDef(Crawler_ScheduleTable row) {
		return new ScheduleDef(row, parse(row.getParams()));
	}

	public Long insert(Crawler_ScheduleTable schedule) {
		// Validation comes before save, so a bad expression throws IllegalArgumentException and
		// nothing is stored; the returned id is read from the row after save.
		checkCron(schedule.getCronExpr());
		context.getConfigSource().save(schedule);
		return schedule.getId();
	}

	/**
	 * Updates the stored schedules of the same task name; a null params or create date keeps the
	 * stored one.
	 */
	@SuppressWarnings("unchecked")
	public boolean update(Crawler_ScheduleTable schedule) {
		checkCron(schedule.getCronExpr());
		ConfigSource configSource = context.getConfigSource();
		// Rows are matched by task name, not id, so every row sharing the name gets the same
		// settings.
		List<Crawler_ScheduleTable> rows = configSource.query(SELECT + " where taskName == :name",
				schedule.getTaskName());
		for (Crawler_ScheduleTable row : rows) {
			row.setCronExpr(schedule.getCronExpr());
			row.setRemark(schedule.getRemark());
			// Null params keep the stored JSON, so a caller can change timing without resending
			// the parameters.
			if (schedule.getParams() != null) {
				row.setParams(schedule.getParams());
			}
			row.setIntervalSeconds(schedule.getIntervalSeconds());
			row.setRetryCount(schedule.getRetryCount());
			row.setUpdateDate(schedule.getUpdateDate());
			row.setMaxRuns(schedule.getMaxRuns());
			configSource.update(row);
		}
		// False when no row had the name, in which case nothing was written.
		return !rows.isEmpty();
	}

	public boolean deleteSchedule(Long id) {
		return context.getConfigSource().deleteObjectById(Crawler_ScheduleTable.class, id);
	}

	public Map<String, String> getParams(Long id) {
		Crawler_ScheduleTable row = context.getConfigSource().findById(Crawler_ScheduleTable.class, id);
		// Null for a missing row, but an empty map for a row that exists without params.
		return row == null ? null : parse(row.getParams());
	}

	public void updateRunTimes(Long id, Date lastTime, Long nextTime) {
		ConfigSource configSource = context.getConfigSource();
		Crawler_ScheduleTable row = configSource.findById(Crawler_ScheduleTable.class, id);
		// A missing row is skipped without error, so recording run times for a deleted schedule
		// changes nothing.
		if (row != null) {
			row.setLastTime(lastTime);
			row.setNextTime(nextTime);
			configSource.update(row);
		}
	}

	/**
	 * Deletes the crawl log.
	 */
	public void clearLog(Long crawlLogId) {
		context.getCrawlLogApi().deleteLog(crawlLogId);
	}

	/**
	 * Finishes the crawl log, keeping its final counts.
	 */
	public void archive(Long crawlLogId) {
		context.getCrawlLogApi().finishTask(crawlLogId);
	}

	private ScheduleBean toBean(Crawler_ScheduleTable row) {
		ScheduleBean bean = new ScheduleBean();
		bean.setId(row.getId());
		bean.setTaskName(row.getTaskName());
		bean.setCronExpression(row.getCronExpr());
		// A missing interval becomes 0, which ScheduleMatcher treats as never due by elapsed time.
		bean.setInterval(row.getIntervalSeconds() == null ? 0 : row.getIntervalSeconds());
		bean.setLastTime(row.getLastTime());
		// -1 marks an unknown next run, the same value ScheduleMatcher.nextTime gives when it has
		// none.
		bean.setNextTime(row.getNextTime() == null ? -1L : row.getNextTime());
		for (Map.Entry<String, String> param : parse(row.getParams()).entrySet()) {
			// AbstractScheduler and the tasks read siteId as a Long.
			bean.addParameter(param.getKey(),
					"siteId".equals(param.getKey()) ? Long.valueOf(param.getValue()) : param.getValue());
		}
		// A siteId value that is not a number makes Long.valueOf throw NumberFormatException,
		// which ends start before the new list is assigned.
		return bean;
	}

	/**
	 * Null or empty text yields a fresh empty HashMap, so callers can iterate over the result
	 * without a null check.
	 */
	private static Map<String, String> parse(String params) {
		if (params == null || params.isEmpty()) {
			return new HashMap<String, String>();
		}
		return new JsonUtil<Map<String, String>>() {
		}.fromJson(params);
	}

	/**
	 * A null expression passes, which leaves the schedule to the interval path; any other text
	 * must parse as a Quartz cron expression.
	 */
	private static void checkCron(String cronExpr) {
		if (cronExpr != null && !CronExpression.isValidExpression(cronExpr)) {
			throw new IllegalArgumentException("Bad cron expression: " + cronExpr);
		}
	}
}
