package app.backup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

/**
 * Base of the import stores: runs a store's JDOQL over the rows being imported and keeps the
 * old→new id mappings.
 */
public abstract class DaoBase {

	protected CrawlerContext services;

	private ImportContext importContext;

	public abstract String getClassName();

	public abstract String selectQuery(Long id);

	public abstract void saveSites(String query, Long targetId, Map<String, Map<Long, Long>> idMappings)
			throws StoreException;

	/**
	 * Imports the rows of ctx with the given source ids (all rows when ids is null). An
	 * importOptions entry under the store's class name forces every row onto that target id.
	 */
	protected void doImport(ImportContext ctx, Long[] ids, Map<String, Integer> importOptions)
			throws IOException, StoreException {
		// Resolved from the registry when no context was set; executeQuery needs it.
		if (services == null) {
			services = ServiceRegistry.getInstance().getCrawlerContext();
		}
		// Must be set before saveSites runs: executeQuery and finishImport read it.
		this.importContext = ctx;
		// The option is an Integer keyed by class name; its long value becomes the target id, null
		// when absent.
		Integer target = importOptions == null ? null : importOptions.get(getClassName());
		Long targetId = target == null ? null : target.longValue();
		// A null ids imports everything with one query; otherwise one query runs per id, in array
		// order.
		if (ids == null) {
			saveSites(selectQuery(null), targetId, ctx.getIdMappings());
		} else {
			for (Long id : ids) {
				saveSites(selectQuery(id), targetId, ctx.getIdMappings());
			}
		}
	}

	/** Runs the JDOQL query in memory over the rows being imported; they stay transient. */
	@SuppressWarnings("rawtypes")
	protected List executeQuery(String query) throws StoreException {
		PersistenceSession session = services.getDatabase().openSession(services.getConfigSource().getFactoryId());
		try {
			PersistenceManager pm = session.getManager();
			Query q = pm.newQuery(query);
			// Runs over the in-memory candidate rows, not the datastore, so nothing is fetched or
			// persisted.
			q.setCandidates(importContext.getRows());
			// Copied before the session closes so the results outlive it.
			return new ArrayList((List) q.execute());
		} catch (JDOException e) {
			// The query text goes into the StoreException for diagnosis.
			throw new StoreException(query, e);
		} finally {
			session.close();
		}
	}

	/** The new id recorded for oldId under key, or null when unmapped. */
	protected Long mapId(String key, Map<String, Map<Long, Long>> idMappings, Long oldId) {
		Map<Long, Long> map = idMappings.get(key);
		// A null oldId or an unknown key gives null, the same as an unmapped id.
		return map == null || oldId == null ? null : map.get(oldId);
	}

	protected void saveMapping(Map<String, Map<Long, Long>> idMappings, String key, Long oldId, Long newId) {
		// Creates the key's map on first use; a repeated oldId overwrites the earlier newId.
		idMappings.computeIfAbsent(key, k -> new HashMap<Long, Long>()).put(oldId, newId);
	}

	protected void finishImport() {
		AppLogger.info("Import of " + getClassName() + " finished: " + importContext.getIdMappings().get(getClassName()));
	}
}
