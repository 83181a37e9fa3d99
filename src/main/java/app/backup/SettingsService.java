package app.backup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * The tasks of the task-queue API, kept in the shared cache: one hash of tasks (id to JSON) and
 * one of URLs (URL to id). A task's label is the queue it belongs to.
 */
public class SettingsService {

	static final String TASKS = "TQ:tasks";
	static final String URLS = "TQ:urls";
	static final String STATS = "TQ:stats";

	/**
	 * Every public method locks this object, which orders read-modify-write steps only within this
	 * one instance, not across others sharing the cache.
	 */
	private final CacheApi cache;
	private final Gson gson = new Gson();

	public SettingsService(CacheApi cache) {
		this.cache = cache;
	}

	/** True when no task is stored. */
	public synchronized Boolean isEmpty() {
		Map<String, String> tasks = cache.getMap(TASKS);
		return tasks == null || tasks.isEmpty();
	}

	/** The cache region the tasks live in. */
	public String getRegion() {
		return TASKS;
	}

	/** True when a task already exists for url, which refuses creating another. */
	public synchronized boolean containsUrl(String url) {
		// A null url counts as present, so no task can be created without a url.
		return url == null || cache.isMapKeyPresent(URLS, url);
	}

	/** Creates the task and returns its new id. */
	public synchronized Long createTask(PageKey key) {
		Task task = new Task();
		// Next id is one past the highest stored id, starting at 1. For example, ids 3 and 7 give
		// 8. Removing the highest task lets its id be handed out again.
		task.id = 1;
		for (Task t : tasks()) {
			task.id = Math.max(task.id, t.id + 1);
		}
		task.url = key.getUrl();
		write(task, key);
		cache.putMapValue(URLS, task.url, String.valueOf(task.id));
		return task.id;
	}

	/** Updates depth, label and priorities of the task; false when there is no such task. */
	public synchronized Boolean updateTask(PageKey key) {
		Task task = read(key.getTaskId());
		if (task == null) {
			return false;
		}
		// The url is kept. Only depth, label, rank and priority are replaced.
		write(task, key);
		return true;
	}

	/** Removes the task; false when there is no such task. */
	public synchronized Boolean removeTask(Long taskId) {
		Task task = read(taskId);
		if (task == null) {
			return false;
		}
		cache.removeMapKey(TASKS, String.valueOf(taskId));
		cache.removeMapKey(URLS, task.url);
		return true;
	}

	/** Removes every task of the queue; true when one was removed. */
	public synchronized Boolean removeQueue(String queueName) {
		boolean removed = false;
		for (Task task : queue(queueName)) {
			// Calling the synchronized removeTask here works because Java monitors are reentrant.
			// |= keeps true once any removal succeeds.
			removed |= removeTask(task.id);
		}
		return removed;
	}

	/** The queue's tasks from offset, at most limit of them, as a JSON array in id order. */
	public synchronized String formatRange(String queueName, Integer offset, Integer limit) {
		List<Task> tasks = queue(queueName);
		// Offset is clamped to 0..size and the end to size. For example, 5 tasks with offset 3 and
		// limit 10 give tasks 3 and 4, and a negative limit gives [].
		int from = Math.min(offset == null ? 0 : Math.max(offset, 0), tasks.size());
		int to = limit == null ? tasks.size() : Math.min(tasks.size(), from + Math.max(limit, 0));
		return gson.toJson(tasks.subList(from, to));
	}

	/** Stores the queue's task count as its statistic; false when the queue has no task. */
	public synchronized Boolean storeStatistic(String queueName) {
		int count = countOf(queueName);
		// A null queue counts every task and is stored under the key "null". A count of 0 is
		// stored too.
		cache.putMapValue(STATS, String.valueOf(queueName), String.valueOf(count));
		return count > 0;
	}

	public synchronized Integer countOf(String queueName) {
		return queue(queueName).size();
	}

	private void write(Task task, PageKey key) {
		task.depth = key.getDepth();
		task.label = key.getLabel();
		task.rank = key.getRank();
		task.priority = key.getPriority();
		cache.putMapValue(TASKS, String.valueOf(task.id), gson.toJson(task));
	}

	private Task read(Long taskId) {
		String json = taskId == null ? null : cache.getMapValue(TASKS, String.valueOf(taskId));
		return json == null ? null : gson.fromJson(json, Task.class);
	}

	private List<Task> tasks() {
		List<Task> list = new ArrayList<Task>();
		Map<String, String> all = cache.getMap(TASKS);
		if (all != null) {
			for (String json : all.values()) {
				list.add(gson.fromJson(json, Task.class));
			}
		}
		return list;
	}

	private List<Task> queue(String queueName) {
		List<Task> list = new ArrayList<Task>();
		for (Task task : tasks()) {
			// A null queue name selects every task.
			if (queueName == null || queueName.equals(task.label)) {
				list.add(task);
			}
		}
		// Sorted by id so results do not depend on the order the cache map returns.
		Collections.sort(list, Comparator.comparingLong(t -> t.id));
		return list;
	}

	/** One stored task. */
	static class Task {
		/**
		 * A primitive, so a task read from JSON without an id gets 0, never null.
		 */
		long id;
		String url;
		Integer depth;
		String label;
		Integer rank;
		Integer priority;
	}
}
