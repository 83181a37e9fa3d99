package app.backup;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOHelper;
import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

/**
 * The JDO store: each operation runs in its own transaction; objects handed back are detached
 * (DetachAllOnCommit), lookups return null when the row is missing.
 */
public class ConfigSource {

	private String factoryId;

	/**
	 * Builds the PersistenceManagerFactory from the mapped settings and registers it under
	 * {@link #getFactoryId()}.
	 */
	public void setMapper(ConfigMapper mapper) {
		// Works on a copy, so forcing DetachAllOnCommit leaves the mapper's map unchanged.
		Map<Object, Object> props = new HashMap<Object, Object>(mapper.getProperties());
		// Forced on: objects returned after commit are detached and stay readable after the
		// manager closes.
		props.put("javax.jdo.option.DetachAllOnCommit", "true");
		Object url = props.get("javax.jdo.option.ConnectionURL");
		// The connection URL names the factory, so sources with the same URL get the same id;
		// without a URL the id is "default".
		this.factoryId = url == null ? "default" : url.toString();
		PersistenceFactory.getInstance().register(this.factoryId, props);
	}

	public String getFactoryId() {
		return factoryId;
	}

	/** Looks up by id; a detached copy, or null when missing. */
	public <T> T findById(Class<T> cls, Object id) {
		// A null id returns null without opening a session.
		if (id == null) {
			return null;
		}
		PersistenceSession session = open();
		try {
			session.begin();
			T obj = loadFrom(session.getManager(), cls, id);
			session.commit();
			return obj;
		} finally {
			close(session);
		}
	}

	/** Looks up by id in the caller's manager; the managed instance, or null when missing. */
	public <T> T loadFrom(PersistenceManager pm, Class<T> cls, Object id) {
		if (id == null) {
			return null;
		}
		try {
			return pm.getObjectById(cls, id);
		} catch (JDOObjectNotFoundException e) {
			return null;
		}
	}

	/**
	 * Persists obj in its own transaction and returns the same instance.
	 */
	public Object save(Object obj) {
		PersistenceSession session = open();
		try {
			session.begin();
			session.getManager().makePersistent(obj);
			session.commit();
			return obj;
		} finally {
			close(session);
		}
	}

	/**
	 * Overwrites the stored row. A detached object is attached; a transient one carrying an id has
	 * its properties copied onto the stored row through the setters; one without an id is saved.
	 */
	public Object update(Object obj) {
		// A detached object carries its identity, so makePersistent attaches it and writes its
		// state.
		if (JDOHelper.isDetached(obj)) {
			PersistenceSession session = open();
			try {
				session.begin();
				Object attached = session.getManager().makePersistent(obj);
				session.commit();
				return attached;
			} finally {
				close(session);
			}
		}
		try {
			// Needs a public no-argument getId; without one, the reflection error surfaces as
			// IllegalStateException.
			Object id = obj.getClass().getMethod("getId").invoke(obj);
			PersistenceSession session = open();
			try {
				session.begin();
				Object stored = loadFrom(session.getManager(), obj.getClass(), id);
				// No stored row, or a null id: the object is persisted as a new row.
				if (stored == null) {
					stored = session.getManager().makePersistent(obj);
				} else {
					// Copies every property that has both a getter and a setter (Object's
					// excluded) onto the managed row; the id stays as stored.
					BeanInfo info = Introspector.getBeanInfo(obj.getClass(), Object.class);
					for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
						if (pd.getReadMethod() != null && pd.getWriteMethod() != null && !"id".equals(pd.getName())) {
							pd.getWriteMethod().invoke(stored, pd.getReadMethod().invoke(obj));
						}
					}
				}
				session.commit();
				return stored;
			} finally {
				close(session);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} catch (java.beans.IntrospectionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs a JDOQL query; the parameters bind declared and implicit parameters by position. */
	@SuppressWarnings("rawtypes")
	public List query(String q, Object... params) {
		return run(q, -1, -1, false, params);
	}

	@SuppressWarnings("rawtypes")
	public List queryRange(String q, long from, long to, Object... params) {
		return run(q, from, to, false, params);
	}

	public int count(String q, Object... params) {
		PersistenceSession session = open();
		try {
			session.begin();
			Query query = session.getManager().newQuery(q);
			// Clears any ordering given in q, leaving count(this) as the only result.
			query.setOrdering(null);
			query.setResult("count(this)");
			// A null varargs array is bound as no parameters.
			Number n = (Number) query.executeWithArray(params == null ? new Object[0] : params);
			session.commit();
			// A null result counts as 0.
			return n == null ? 0 : n.intValue();
		} finally {
			close(session);
		}
	}

	/** Deletes the matches within the range and returns how many were deleted. */
	public long deleteRange(String q, long from, long to, Object... params) {
		// The count is the size of the fetched range, so it is at most to - from.
		return run(q, from, to, true, params).size();
	}

	public void delete(Object obj) {
		PersistenceSession session = open();
		try {
			session.begin();
			session.getManager().deletePersistent(obj);
			session.commit();
		} finally {
			close(session);
		}
	}

	/** Deletes by id; false when no row has that id. */
	public boolean deleteObjectById(Class<?> cls, Object id) {
		PersistenceSession session = open();
		try {
			session.begin();
			Object obj = loadFrom(session.getManager(), cls, id);
			if (obj != null) {
				session.getManager().deletePersistent(obj);
			}
			session.commit();
			// Reports whether a row was found; a null id also returns false.
			return obj != null;
		} finally {
			close(session);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List run(String q, long from, long to, boolean delete, Object... params) {
		PersistenceSession session = open();
		try {
			session.begin();
			Query query = session.getManager().newQuery(q);
			// A negative from means no range. The range is [from, to): from 10, to 20 returns at
			// most 10 rows.
			if (from >= 0) {
				query.setRange(from, to);
			}
			// Copied into an ArrayList so the results stay usable after the query and session
			// close.
			List result = new ArrayList((List) query.executeWithArray(params == null ? new Object[0] : params));
			if (delete) {
				// Deletes in the same transaction as the fetch, so both commit or roll back
				// together.
				session.getManager().deletePersistentAll(result);
			}
			session.commit();
			return result;
		} finally {
			close(session);
		}
	}

	private PersistenceSession open() {
		return PersistenceFactory.getInstance().openSession(getFactoryId());
	}

	private static void close(PersistenceSession session) {
		// A transaction still open here failed before commit; it is rolled back before the manager
		// closes.
		if (session.isActive()) {
			session.rollback();
		}
		session.close();
	}
}
