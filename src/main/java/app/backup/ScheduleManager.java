package app.backup;

/**
 * The context's scheduler as the schedule service sees it.
 */
public class ScheduleManager {

	private final CrawlerContext context;

	private ScheduleManager(CrawlerContext context) {
		this.context = context;
	}

	public static ScheduleManager getInstance(CrawlerContext context) {
		return new ScheduleManager(context);
	}

	public ScheduledTask getTask(String taskName) {
		// Throws ClassCastException when the name's handler is not a ScheduledTask.
		return (ScheduledTask) context.getScheduler().getHandler(taskName);
	}

	/**
	 * Reloads the stored schedules.
	 */
	public void refresh() {
		context.getScheduleDao().start();
	}
}
