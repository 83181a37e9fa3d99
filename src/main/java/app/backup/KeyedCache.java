package app.backup;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A per-process cache of values by string key.
 */
public class KeyedCache<V> {

	private final Map<String, V> values = new ConcurrentHashMap<String, V>();

	public V get(String key) {
		// A null key throws NullPointerException from ConcurrentHashMap.
		return values.get(key);
	}

	public void put(String key, V value) {
		// ConcurrentHashMap rejects null values, so putting null removes the key instead.
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public void evict(String key) {
		values.remove(key);
	}

	/** A live view of the values; removing from it removes the entry. */
	public Collection<V> values() {
		return values.values();
	}
}
