package app.backup;

/**
 * One queue key: a queue from queue.xml (retained), or that queue's tasks of one crawl log
 * (key "queue#logId", group the log id).
 */
public class CacheItem {
	private final String key;
	private final String queue;
	private final String groupId;
	private final String rate;
	private final boolean retained;
	/**
	 * Volatile, so a change made on one thread is seen by pollers on other threads without
	 * locking.
	 */
	private volatile boolean disabled;
	private volatile Object context;

	/**
	 * A per-log key copies its queue name and rate from the parent queue; CacheStore.itemFor
	 * builds it.
	 */
	public CacheItem(String key, String queue, String groupId, String rate, boolean retained) {
		this.key = key;
		this.queue = queue;
		this.groupId = groupId;
		this.rate = rate;
		this.retained = retained;
	}

	public String getKey() {
		return key;
	}

	public String getQueue() {
		return queue;
	}

	public String getGroupId() {
		return groupId;
	}

	/** The queue's rate as queue.xml writes it, e.g. "5/s"; null for no limit. */
	public String getRate() {
		return rate;
	}

	public boolean isRetained() {
		return retained;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}
}
