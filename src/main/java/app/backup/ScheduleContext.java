package app.backup;

/**
 * What a scheduler's tasks are built from.
 */
public class ScheduleContext {

	/**
	 * Only holds the context as given and builds nothing itself.
	 */
	private final CrawlerContext context;

	public ScheduleContext(CrawlerContext context) {
		this.context = context;
	}

	public CrawlerContext getContext() {
		return context;
	}
}
