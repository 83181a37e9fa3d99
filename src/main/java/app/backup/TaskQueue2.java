package app.backup;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * The in-memory backend queue behind a WriteBehindCache: tasks by key, each with its group.
 */
public class TaskQueue2 {
	/**
	 * Each task keeps its group so that purgeQueue can drop a crawl log's tasks across all keys.
	 */
	private record Entry(String groupId, PageFetchTask task) {
	}

	private final Map<String, Deque<Entry>> queues = new ConcurrentHashMap<String, Deque<Entry>>();

	/** Tasks always go through the memory buffers first. */
	public boolean isWriteThrough() {
		return false;
	}

	public void shutdown() {
		clear();
	}

	public void enqueue(String key, String groupId, PageFetchTask task) {
		// A key's deque is created on first enqueue and stays, even when empty, until clear().
		queues.computeIfAbsent(key, k -> new ConcurrentLinkedDeque<Entry>()).add(new Entry(groupId, task));
	}

	public boolean hasTask(String key) {
		Deque<Entry> q = queues.get(key);
		return q != null && !q.isEmpty();
	}

	public void clear() {
		queues.clear();
	}

	/** Takes up to max tasks of the key, oldest first (the lease applies to shared backends only). */
	public List<PageFetchTask> fetchTasks(String key, String groupId, int max, long lease) {
		List<PageFetchTask> tasks = new ArrayList<PageFetchTask>();
		Deque<Entry> q = queues.get(key);
		Entry e;
		// Returns an empty list for an unknown key, an empty deque, or max of 0 or less.
		while (q != null && tasks.size() < max && (e = q.poll()) != null) {
			tasks.add(e.task());
		}
		return tasks;
	}

	/** Drops every task of the group. */
	public void purgeQueue(String groupId) {
		for (Deque<Entry> q : queues.values()) {
			// A null groupId throws NullPointerException here.
			q.removeIf(e -> groupId.equals(e.groupId()));
		}
	}
}
