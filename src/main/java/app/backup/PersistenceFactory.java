package app.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManagerFactory;

/**
 * The PersistenceManagerFactories by id; opens sessions on them.
 */
public final class PersistenceFactory {

	private static final PersistenceFactory INSTANCE = new PersistenceFactory();

	private final Map<String, PersistenceManagerFactory> factories = new ConcurrentHashMap<String, PersistenceManagerFactory>();

	/**
	 * Written by every register call, so getSession follows whichever id was registered last.
	 */
	private volatile String lastId;

	private PersistenceFactory() {
	}

	public static PersistenceFactory getInstance() {
		return INSTANCE;
	}

	/** Creates the factory for the id unless one is already registered. */
	public void register(String id, Map<Object, Object> props) {
		// A repeated id keeps the first factory and ignores the new props, but still becomes the
		// last id.
		factories.computeIfAbsent(id, k -> JDOHelper.getPersistenceManagerFactory(props));
		lastId = id;
	}

	public PersistenceSession openSession(String id) {
		PersistenceManagerFactory pmf = factories.get(id);
		if (pmf == null) {
			throw new IllegalStateException("No persistence factory '" + id + "'");
		}
		return new PersistenceSession(pmf.getPersistenceManager());
	}

	/** A session on the most recently registered factory. */
	public PersistenceSession getSession() {
		return openSession(lastId);
	}
}
