package app.backup;

/**
 * One lane of the task store (pending or failed): its queue keys, the write-behind buffers over an
 * in-memory backend and, for the pending lane, the poller.
 */
public class TaskLane {
	/**
	 * With this pause between ticks, the poller runs at most 20 ticks per second.
	 */
	private static final long TICK_MILLIS = 50;
	private final CacheStore store;
	private final WriteBehindCache cache;
	private volatile Thread poller;
	/**
	 * Volatile, so the poller thread sees shutdown without locking.
	 */
	private volatile boolean closed;

	public TaskLane(int pendingLimit) {
		store = new CacheStore(pendingLimit);
		cache = new WriteBehindCache(store, new TaskQueue2());
	}

	public CacheStore getStore() {
		return store;
	}

	public WriteBehindCache getCache() {
		return cache;
	}

	public void put(String queue, String groupId, PageFetchTask task) {
		cache.put(store.itemFor(queue, groupId), task);
	}

	/** The key's next task, reloading spilled tasks when its buffer is empty; null (and the key evicted) when none is left. */
	public PageFetchTask poll(CacheItem item) {
		// Spilled tasks are reloaded, up to the store's pending limit, only once the buffer is
		// empty.
		if (cache.pendingCount(item) == 0) {
			cache.loadPending(item, store.getPendingLimit());
		}
		PageFetchTask task = cache.pollNext(item);
		if (task == null) {
			cache.evictIfUnused(item);
		}
		return task;
	}

	/** Runs the tick on a daemon thread until shutdown. */
	void startPoller(Runnable tick) {
		poller = new Thread(() -> {
			// An interrupt ends the loop (normally during sleep). Other runtime errors are logged
			// and the loop continues.
			while (!closed) {
				try {
					tick.run();
					Thread.sleep(TICK_MILLIS);
				} catch (InterruptedException e) {
					return;
				} catch (RuntimeException e) {
					ErrorLogger.log(e);
				}
			}
		}, "task-poller");
		// Daemon, so the poller never keeps the JVM alive.
		poller.setDaemon(true);
		poller.start();
	}

	/** Drops every queued task. */
	public void clear() {
		for (CacheItem item : CacheRegistry.getInstance(store).items()) {
			// Grouped items are invalidated by group first; every item is then evicted.
			if (item.getGroupId() != null) {
				cache.invalidate(item.getGroupId());
			}
			cache.evict(item);
		}
		// Finally the backend itself is cleared.
		cache.getBackend().clear();
	}

	public void shutdown() {
		// Set before the interrupt so the loop starts no further tick.
		closed = true;
		if (poller != null) {
			poller.interrupt();
		}
		cache.close();
	}
}
