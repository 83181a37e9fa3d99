package app.backup;

import java.util.UUID;

/**
 * Sends messages: each goes to the pending lane under its queue and crawl log.
 */
public class TaskQueue {
	private final TaskLane lane;

	public TaskQueue(TaskLane lane) {
		this.lane = lane;
	}

	public void add(CacheValue value) {
		// A keyless message gets a random UUID, set on the value itself before serialization.
		if (value.getKey() == null) {
			value.setKey(UUID.randomUUID().toString());
		}
		Long logId = value.getCrawlDataLogId();
		// Without a crawl log id the task has no group id.
		lane.put(value.getQueueName(), logId == null ? null : String.valueOf(logId),
				new QueueMessageTask(value.getKey(), new FetchRequest("/" + value.getQueueName()), BitSetSerializer.serialize(value)));
	}
}
