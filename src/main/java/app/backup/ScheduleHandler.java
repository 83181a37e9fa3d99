package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;

/**
 * Runs the task of a schedule under the schedule's lock.
 */
public interface ScheduleHandler {

	/**
	 * False when the schedule is already held. execute and release follow only after true.
	 */
	boolean tryLock(ScheduleBean schedule);

	void execute(ScheduleBean schedule);

	void release(ScheduleBean schedule);
}
