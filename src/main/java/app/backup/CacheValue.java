package app.backup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A message on the task queue: its action, the queue it travels on and string parameters.
 */
public abstract class CacheValue implements Serializable {
	/**
	 * Fixed serial version: changing it stops messages serialized earlier from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	private final ActionType type;
	private final String queueName;
	private final Long crawlDataLogId;
	private String key;
	/**
	 * getParams hands out this map itself, so callers' edits change the message; subclasses fill
	 * it directly.
	 */
	protected final Map<String, String> params = new HashMap<String, String>();

	protected CacheValue(ActionType type, String queueName, Long crawlDataLogId) {
		this.type = type;
		this.queueName = queueName;
		this.crawlDataLogId = crawlDataLogId;
	}

	public ActionType getType() {
		return type;
	}

	/** The message id; TaskQueue.add assigns one when none is set. */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getQueueName() {
		return queueName;
	}

	/** The crawl log the message belongs to, or null; messages of one log can be cancelled together. */
	public Long getCrawlDataLogId() {
		return crawlDataLogId;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
