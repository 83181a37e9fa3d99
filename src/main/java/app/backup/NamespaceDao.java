/*
 * Treats each namespace as one map-valued cache entry. Single-key reads, writes, checks and
 * deletes go into that map, while clearNamespace removes the whole entry at once.
 */
package app.backup;

import java.util.Map;

/**
 * Keys and string values grouped by namespace: one cache map per namespace.
 */
public class NamespaceDao {

	private final CacheApi cache;

	public NamespaceDao(CacheApi cache) {
		this.cache = cache;
	}

	public String getValue(String namespace, String key) {
		return cache.getMapValue(namespace, key);
	}

	/** Adds the entries to the namespace, keeping the others. */
	public void storeAll(String namespace, Map<String, String> values) {
		// Each entry is a separate putMapValue call, so an empty map writes nothing, and keys
		// absent from values stay untouched.
		for (Map.Entry<String, String> e : values.entrySet()) {
			cache.putMapValue(namespace, e.getKey(), e.getValue());
		}
	}

	public void putValue(String namespace, String key, String value) {
		cache.putMapValue(namespace, key, value);
	}

	public boolean containsKey(String namespace, String key) {
		return cache.isMapKeyPresent(namespace, key);
	}

	public void removeKey(String namespace, String key) {
		cache.removeMapKey(namespace, key);
	}

	public void clearNamespace(String namespace) {
		cache.removeKey(namespace);
	}

	public boolean hasEntries(String namespace) {
		Map<String, String> map = cache.getMap(namespace);
		// A namespace with no map and a namespace with an empty map both answer false.
		return map != null && !map.isEmpty();
	}
}
