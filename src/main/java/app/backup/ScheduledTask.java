package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;

/**
 * A scheduled task; its lock is the schedule's id in the scheduler's set of running schedules.
 */
public abstract class ScheduledTask implements ScheduleHandler {

	private CrawlerContext context;

	public ScheduledTask(CrawlerContext context) {
		this.context = context;
	}

	@Override
	public boolean tryLock(ScheduleBean schedule) {
		// add returns false when the id is already present, so a second concurrent run of one
		// schedule is refused.
		return context.getScheduler().getRunning().add(schedule.getId());
	}

	@Override
	public void release(ScheduleBean schedule) {
		context.getScheduler().getRunning().remove(schedule.getId());
	}

	/**
	 * Runs the task now, unless the schedule is already running.
	 */
	public void trigger(ScheduleBean schedule) {
		if (!tryLock(schedule)) {
			AppLogger.warn("Lock schedule[" + schedule.getTaskName() + "] failure.");
			return;
		}
		try {
			execute(schedule);
		} finally {
			// Released in finally so a throwing task does not leave its schedule locked for good.
			release(schedule);
		}
	}
}
