package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;

import java.util.List;

/**
 * Task handlers keyed by task name, and the schedules that run them.
 */
public interface ScheduleRegistry {

	void registerHandler(Enum<?> type, ScheduleHandler handler);

	void registerHandler(String type, ScheduleHandler handler);

	/**
	 * ScheduleManager casts what this returns to ScheduledTask.
	 */
	ScheduleHandler getHandler(String type);

	/**
	 * Runs every schedule that matches now.
	 */
	void runSchedules();

	List<ScheduleBean> getSchedules();
}
