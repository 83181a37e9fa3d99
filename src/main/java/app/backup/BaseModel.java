package app.backup;

import java.io.Serializable;

/**
 * Base of the keyed models: a key and a priority name.
 */
public abstract class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String priority;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * Returns Object, so each subclass picks its own id type.
	 */
	public abstract Object getId();
}
