/*
 * Serves schedule operations by delegating to the schedule DAO, the schedule manager, the config
 * source and the task store from a shared context. Schedules are listed as definition objects
 * serialized to JSON with the context's date format. A schedule can be fired at once through its
 * registered task, after which its run times are written back. Add and update build a fresh table
 * record from a definition. Cancel and retry find the queue through the crawl log entry's queue
 * name.
 */
package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_CrawlDataLogTable;
import com.soso.crawler.model.Crawler_ScheduleTable;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ScheduleServiceImpl implements ScheduleService {

	private CrawlerContext services;

	public ScheduleServiceImpl(CrawlerContext context) {
		services = context;
	}

	@Override
	public String listSchedulesJson(Long taskId) {
		ScheduleDao scheduleDao = services.getScheduleDao();
		List<Crawler_ScheduleTable> schedules = scheduleDao.findSchedules(taskId);
		List<ScheduleDef> defs = scheduleDao.newList();
		// Falls back to an empty list when the DAO supplies none.
		if (defs == null) {
			defs = new ArrayList<ScheduleDef>();
		}
		if (schedules != null && !schedules.isEmpty()) {
			for (Crawler_ScheduleTable schedule : schedules) {
				defs.add(scheduleDao.toDef(schedule));
			}
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Dates in the JSON use the format configured in the context rather than Gson's default.
		gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer(services
				.getDnsCache().getDateFormat()));
		return JsonUtil.toJson(defs, gsonBuilder);
	}

	@Override
	public boolean triggerSchedule(Long siteId, Long scheduleId) {
		ConfigSource configSource = services.getConfigSource();
		Crawler_ScheduleTable schedule = configSource.findById(
				Crawler_ScheduleTable.class, scheduleId);
		// Returns false only when the schedule record is missing; an unregistered task name still
		// returns true without firing.
		if (schedule == null) {
			return false;
		}

		ScheduleManager manager = ScheduleManager
				.getInstance(services);
		ScheduledTask task = manager.getTask(schedule.getTaskName());
		if (task != null) {
			ScheduleBean bean = new ScheduleBean();
			bean.setTaskName(schedule.getTaskName());
			bean.setId(schedule.getId());
			// The site ID is passed to the task as a parameter of the bean.
			bean.addParameter("siteId", siteId);
			task.trigger(bean);
			bean.setLastTime(new Date());
			// After a manual trigger the stored next run time is -1, alongside the last run time
			// of now.
			bean.setNextTime(-1L);
			services.getScheduleDao().updateRunTimes(bean.getId(),
					bean.getLastTime(), bean.getNextTime());
		}
		return true;
	}

	@Override
	public Long addSchedule(ScheduleDef def) {
		Date now = new Date();
		// A new record has both dates set to now and no stored parameters.
		Crawler_ScheduleTable schedule = new Crawler_ScheduleTable(
				def.getTaskName(),
				def.getCronExpr(),
				def.getRemark(),
				null, // params
				def.getIntervalSeconds(),
				def.getRetryCount(),
				now,
				now,
				def.getMaxRuns()
				);
		ScheduleDao scheduleDao = new ScheduleDao(services);
		return scheduleDao.insert(schedule);
	}

	public boolean updateSchedule(ScheduleDef def) {
		Date now = new Date();
		// The create date is passed as null and the update date as now.
		Crawler_ScheduleTable schedule = new Crawler_ScheduleTable(
				def.getTaskName(),
				def.getCronExpr(),
				def.getRemark(), null, // params
				def.getIntervalSeconds(),
				def.getRetryCount(),
		null, now, def.getMaxRuns());
		ScheduleDao scheduleDao = new ScheduleDao(services);
		return scheduleDao.update(schedule);
	}

	public boolean removeSchedule(Long id) {
		ScheduleDao scheduleDao = services.getScheduleDao();
		return scheduleDao.deleteSchedule(id);
	}

	public void refreshSchedules() {
		ScheduleManager manager = ScheduleManager
				.getInstance(services);
		manager.refresh();
	}

	@Override
	public Map<String, String> getScheduleParams(Long id) {
		ScheduleDao scheduleDao = services.getScheduleDao();
		return scheduleDao.getParams(id);
	}

	/**
	 * 根据队列日志id来取消任务
	 */
	public boolean cancelCrawlTask(Long id) {
		Crawler_CrawlDataLogTable log = services
				.getCrawlLogApi().getLogTable(id);
		// The queue name stored in the log entry, together with the log ID, identifies the task to
		// cancel.
		return services.getTaskStore().cancel(log.getQueueName(),
				id);
	}

	/**
	 * 根据队列日志id来重试任务
	 */
	public boolean retryCrawlTask(Long id) {
		Crawler_CrawlDataLogTable log = services
				.getCrawlLogApi().getLogTable(id);
		return services.getTaskStore().retry(log.getQueueName(), id);
	}

	/**
	 * 根据队列日志id来清理日志
	 */
	@Override
	public boolean clearCrawlLog(Long id) {
		// Returns true whatever the DAO does, unless the call throws; archiveCrawlLog behaves the
		// same.
		services.getScheduleDao().clearLog(id);
		return true;
	}

	@Override
	public boolean archiveCrawlLog(Long id) {
		services.getScheduleDao().archive(id);
		return true;
	}

}
