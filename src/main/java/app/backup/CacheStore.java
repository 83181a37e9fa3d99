package app.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The queue keys of one task lane and the number of tasks each crawl log has queued in it.
 */
public class CacheStore {
	private final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();
	private final Map<String, Integer> queued = new ConcurrentHashMap<String, Integer>();
	/**
	 * Only stored and returned here.
	 */
	private final int pendingLimit;

	public CacheStore(int pendingLimit) {
		this.pendingLimit = pendingLimit;
	}

	public int getPendingLimit() {
		return pendingLimit;
	}

	/** Adds a queue (retained: never removed when drained). */
	public void addQueue(String name, String rate) {
		// Replaces any existing queue of the same name.
		items.put(name, new CacheItem(name, name, null, rate, true));
	}

	/**
	 * The key for a message: its queue, or the default queue when that queue is unknown; with a
	 * group (crawl log id) the queue's key for that group.
	 */
	public CacheItem itemFor(String queue, String groupId) {
		CacheItem q = queue == null ? null : items.get(queue);
		// A name that is unknown or that names a per-log key falls back to the default queue,
		// which is created on first use.
		if (q == null || !q.isRetained()) {
			q = items.computeIfAbsent(Priority.DEFAULT.name(), k -> new CacheItem(k, k, null, null, true));
		}
		if (groupId == null) {
			return q;
		}
		final CacheItem parent = q;
		// Queue "fast" with group "42" gives the key "fast#42". It carries fast's queue name and
		// rate and is not retained.
		return items.computeIfAbsent(q.getKey() + "#" + groupId,
				k -> new CacheItem(k, parent.getQueue(), groupId, parent.getRate(), false));
	}

	public Map<String, CacheItem> getItems() {
		return items;
	}

	public CacheItem findItem(String key) {
		return key == null ? null : items.get(key);
	}

	public void removeItem(String key) {
		items.remove(key);
	}

	/** Enables the group's keys again under the given context. */
	public void restoreItem(String groupId, Object context) {
		for (CacheItem item : items.values()) {
			if (groupId != null && groupId.equals(item.getGroupId())) {
				item.setContext(context);
				item.setDisabled(false);
			}
		}
	}

	/** Drops a group's keys (disabled, so nothing more is polled from them) and its count. */
	public void invalidate(String groupId) {
		// groupId must not be null, because ConcurrentHashMap.remove throws NullPointerException.
		queued.remove(groupId);
		for (CacheItem item : items.values()) {
			if (groupId.equals(item.getGroupId())) {
				// Disabled before removal, so a poller still holding the item stops taking from
				// it.
				item.setDisabled(true);
				items.remove(item.getKey());
			}
		}
	}

	public boolean isContextReleasable(Object context) {
		return true;
	}

	public void onTaskAdded(String groupId) {
		if (groupId != null) {
			queued.merge(groupId, 1, Integer::sum);
		}
	}

	/** Called after every poll; a poll finds nothing only when the key is empty, so the count never goes below 0. */
	public void onTaskPolled(String groupId) {
		if (groupId != null) {
			// Returning null removes the entry, so the last poll drops the group and getStatus
			// then reads it as 0.
			queued.computeIfPresent(groupId, (g, n) -> n > 1 ? n - 1 : null);
		}
	}

	/** 1 while the crawl log has tasks queued here, else 0. */
	public Integer getStatus(String queue, Long logId) {
		return queued.containsKey(String.valueOf(logId)) ? 1 : 0;
	}
}
