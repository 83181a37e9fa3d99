package app.backup;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners by action; the subclass registers them and dispatches each message to those of its action.
 */
public abstract class HandlerRegistry {
	protected final Map<ActionType, List<CrawlListener>> handlers = new EnumMap<ActionType, List<CrawlListener>>(ActionType.class);

	/** Adds the listener under the action; a null listener (an action nothing handles) is skipped. */
	public void register(ActionType type, CrawlListener listener) {
		if (listener != null) {
			// A list is created on first use, so an action with no listener has no key.
			// Registering the same listener twice adds it twice.
			handlers.computeIfAbsent(type, t -> new ArrayList<CrawlListener>()).add(listener);
		}
	}

	public abstract void dispatchEvent(CacheValue value);

	protected abstract HandlerContext createHandlerContext();
}
