package app.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * The queue service: messages wait in the pending lane until the poller hands them, at each
 * queue's rate, to getThreadCount() workers that dispatch them to their handlers; a message whose
 * handler throws moves to the failed lane.
 */
public class TaskStore {
	/**
	 * Passed to both lanes as their pending limit.
	 */
	private static final int PENDING_LIMIT = 100;
	private final CrawlerContext ctx;
	private final TaskLane pending = new TaskLane(PENDING_LIMIT);
	private final TaskLane failed = new TaskLane(PENDING_LIMIT);
	/**
	 * Every sent message enters the pending lane.
	 */
	private final TaskQueue taskQueue = new TaskQueue(pending);
	/**
	 * One throttle per queue name. Its rate is read once, from the first item seen for that queue.
	 */
	private final Map<String, Throttle> throttles = new ConcurrentHashMap<String, Throttle>();
	private volatile ActionRegistry registry;
	private ExecutorService workers;
	private Semaphore idle;

	public TaskStore(CrawlerContext ctx) {
		this.ctx = ctx;
	}

	public TaskQueue getTaskQueue() {
		return taskQueue;
	}

	public ActionRegistry getRegistry() {
		return registry;
	}

	public TaskLane getPendingQueue() {
		return pending;
	}

	public TaskLane getFailedQueue() {
		return failed;
	}

	public void start() {
		registry = new ActionRegistry(ctx);
		// At least one worker, even when the thread count is zero or negative.
		int threads = Math.max(1, ctx.getThreadCount());
		// Permits count free workers. The poller takes one per task handed out, so the executor's
		// queue never grows beyond the pool.
		idle = new Semaphore(threads);
		workers = Executors.newFixedThreadPool(threads, r -> {
			Thread t = new Thread(r, "task-worker");
			t.setDaemon(true);
			return t;
		});
		// Started last, because its first tick uses the registry, the semaphore and the pool.
		pending.startPoller(this::pollQueues);
	}

	private void pollQueues() {
		for (CacheItem item : CacheRegistry.getInstance(pending.getStore()).items()) {
			Throttle throttle = throttles.computeIfAbsent(item.getQueue(), q -> new Throttle(item.getRate()));
			// Hands out tasks until no worker is free, the throttle refuses, or the key is empty.
			while (idle.tryAcquire()) {
				// The throttle is asked first, so a refused token takes no task off the queue.
				PageFetchTask task = throttle.take() ? pending.poll(item) : null;
				if (task == null) {
					// Returns the unused permit before moving on to the next key.
					idle.release();
					break;
				}
				workers.execute(() -> run(item, task));
			}
		}
	}

	private void run(CacheItem item, PageFetchTask task) {
		try {
			// each task gets a new BackgroundWorker, so its time budget starts with it
			BackgroundWorker.clearCurrent();
			task.run();
			// run() clears the task's body only when its handler returned
			if (task.getBody() != null) {
				// The failed task keeps its queue and crawl-log group, so retry can find it by log
				// id.
				failed.put(item.getQueue(), item.getGroupId(), task);
			}
		} finally {
			// Frees the worker permit however the task ends.
			idle.release();
		}
	}

	/** Drops the crawl log's queued and failed messages. */
	public boolean cancel(String queue, Long logId) {
		// Both lanes group tasks by the log id as text, as TaskQueue does. The method always
		// returns true.
		pending.getCache().invalidate(String.valueOf(logId));
		failed.getCache().invalidate(String.valueOf(logId));
		return true;
	}

	/** Queues the crawl log's failed messages again; false when it has none. */
	public boolean retry(String queue, Long logId) {
		// Same key that TaskQueue and run() use: the queue name and the log id as text.
		CacheItem item = failed.getStore().itemFor(queue, String.valueOf(logId));
		boolean moved = false;
		PageFetchTask task;
		// Drains every failed task of the log; poll reloads spilled tasks as the buffer empties.
		while ((task = failed.poll(item)) != null) {
			pending.put(item.getQueue(), item.getGroupId(), task);
			moved = true;
		}
		return moved;
	}

	/** A queue's rate ("5/s", "10/m", "100/h", "1000/d") as a token bucket; no rate, no limit. */
	private static final class Throttle {
		private final double perSecond;
		private double tokens;
		private long last = System.nanoTime();

		Throttle(String rate) {
			double n = 0;
			// Rates not matching the pattern, such as "5/sec" or "5", leave the queue unlimited.
			if (rate != null && rate.matches("[0-9.]+/[smhd]")) {
				n = Double.parseDouble(rate.substring(0, rate.indexOf('/')));
				// Divides by the unit's seconds: "10/m" gives 10/60 ≈ 0.167 per second.
				n /= new double[] { 1, 60, 3600, 86400 }["smhd".indexOf(rate.charAt(rate.length() - 1))];
			}
			perSecond = n;
			// Starts with one token, or one second's worth if faster: "5/s" starts with 5.
			tokens = Math.max(1, n);
		}

		synchronized boolean take() {
			// "0/s" matches the pattern but also means no limit.
			if (perSecond <= 0) {
				return true;
			}
			long now = System.nanoTime();
			// Refills by elapsed time, capped at one second's worth (at least 1), so idling builds
			// no bigger burst. For "10/m", 3 seconds adds 0.5 tokens.
			tokens = Math.min(Math.max(1, perSecond), tokens + perSecond * (now - last) / 1e9);
			last = now;
			// Fractions accumulate; a take succeeds once a whole token exists.
			if (tokens < 1) {
				return false;
			}
			tokens--;
			return true;
		}
	}
}
