package app.backup;

/**
 * A statistic reset step; its parameters may hold null values.
 */
public class ResetMessage extends CacheValue {
	private static final long serialVersionUID = 1L;

	public ResetMessage(ActionType type, String queueName) {
		// Passes null as the third argument. The params map comes from CacheValue.
		super(type, queueName, null);
	}

	public void putParam(String name, String value) {
		params.put(name, value);
	}

	public String getParam(String name) {
		return params.get(name);
	}
}
