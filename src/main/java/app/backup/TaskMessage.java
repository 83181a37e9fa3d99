/*
 * Builds queue messages. The action type and queue name go to CacheValue, and the parameters are
 * copied into the inherited params map. The private constructor leaves Builder.build as the only
 * way to make one.
 */
package app.backup;

import java.util.Map;

/**
 * A message carrying string parameters for its handler.
 */
public class TaskMessage extends CacheValue {
	private static final long serialVersionUID = 1L;

	private TaskMessage(ActionType type, String queueName) {
		super(type, queueName, null);
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private ActionType action;
		private String queue;
		private Map<String, String> params;

		public Builder action(ActionType action) {
			this.action = action;
			return this;
		}

		public Builder queue(String queue) {
			this.queue = queue;
			return this;
		}

		public Builder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public TaskMessage build() {
			TaskMessage message = new TaskMessage(action, queue);
			if (params != null) {
				// putAll copies the entries, so later changes to the builder's map do not reach
				// the message, and a null map leaves the params as CacheValue created them.
				message.params.putAll(params);
			}
			return message;
		}
	}
}
