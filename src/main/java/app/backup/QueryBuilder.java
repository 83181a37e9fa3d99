package app.backup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;

/**
 * A query's named parts ("where", "whereParams") and the handler of its rows.
 */
public class QueryBuilder {

	/** Names the rows a where clause applies to and handles them. */
	public interface Handler {
		/**
		 * Returns the full query text, with the where part appended as given.
		 */
		String select(String where);

		void handle(PersistenceManager pm, List<?> rows);
	}

	/**
	 * Keys read by PersistenceSession.execute are "where" (text) and "whereParams" (an Object[]).
	 */
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private Handler handler;

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
