package app.backup;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The in-memory tasks of one queue key; backlogged while more of them wait in the backend.
 */
public class PendingBuffer extends ConcurrentLinkedQueue<PageFetchTask> {
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike the queue operations, groupId and the backlogged flag are plain fields with no
	 * locking of their own.
	 */
	private String groupId;
	private boolean backlogged;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isBacklogged() {
		return backlogged;
	}

	public void setBacklogged(boolean backlogged) {
		this.backlogged = backlogged;
	}
}
