package app.backup;

/**
 * A message handler that also sends its own messages on the task queue.
 */
public abstract class CommandHandler implements CrawlListener {

	/**
	 * Final, so every dispatched message goes through handle; subclasses override handle instead.
	 */
	@Override
	public final void onEvent(CacheValue value) {
		handle(value);
	}

	public abstract void handle(CacheValue value);

	protected abstract TaskQueue getTaskQueue();
}
