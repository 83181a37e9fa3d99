package app.backup;

/**
 * A task of the task-queue API: id or URL, depth, label (its queue) and the two priorities.
 */
public class PageKey {

	private final Long taskId;
	private final String url;
	private final Integer depth;
	private final String label;
	private final Integer rank;
	private final Integer priority;

	/**
	 * No argument is checked, so any field may be null. A task is named by taskId or by url, and
	 * its label is the queue.
	 */
	public PageKey(Long taskId, String url, Integer depth, String label, Integer rank, Integer priority) {
		this.taskId = taskId;
		this.url = url;
		this.depth = depth;
		this.label = label;
		this.rank = rank;
		this.priority = priority;
	}

	public Long getTaskId() {
		return taskId;
	}

	public String getUrl() {
		return url;
	}

	public Integer getDepth() {
		return depth;
	}

	public String getLabel() {
		return label;
	}

	public Integer getRank() {
		return rank;
	}

	public Integer getPriority() {
		return priority;
	}
}
