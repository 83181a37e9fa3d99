package app.backup;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

/**
 * A PersistenceManager and its transaction.
 */
public class PersistenceSession {

	private final PersistenceManager pm;

	public PersistenceSession(PersistenceManager pm) {
		this.pm = pm;
	}

	public PersistenceManager getManager() {
		return pm;
	}

	public void begin() {
		pm.currentTransaction().begin();
	}

	public void commit() {
		pm.currentTransaction().commit();
	}

	public void rollback() {
		pm.currentTransaction().rollback();
	}

	public boolean isActive() {
		return pm.currentTransaction().isActive();
	}

	public void close() {
		pm.close();
	}

	/**
	 * Runs "select from (handler's class) where (where)" with the whereParams and hands the rows
	 * to the builder's handler in one transaction, then closes this session.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int execute(QueryBuilder builder) {
		QueryBuilder.Handler handler = builder.getHandler();
		try {
			begin();
			// The handler's select text is the whole query, so the handler decides which class and
			// filters apply.
			Query query = pm.newQuery(handler.select(String.valueOf(builder.getParameter("where"))));
			Object[] params = (Object[]) builder.getParameter("whereParams");
			// Copied into a plain list before the handler runs. Null whereParams runs the query
			// with no parameters.
			List rows = new ArrayList((List) query.executeWithArray(params == null ? new Object[0] : params));
			handler.handle(pm, rows);
			commit();
			return rows.size();
		} finally {
			// Also reached on success. A transaction still active here means the query or handler
			// threw, so it is rolled back. The session is closed either way and cannot be reused.
			if (isActive()) {
				rollback();
			}
			close();
		}
	}
}
