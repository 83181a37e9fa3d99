package app.backup;

/**
 * Receives the messages dispatched for the action it is registered under.
 */
public interface CrawlListener {
	/**
	 * Takes the base type: any CacheValue subclass, such as CrawlDataMessage, can arrive here.
	 */
	void onEvent(CacheValue value);
}
