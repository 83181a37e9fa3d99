/*
 * Gives each CacheStore one registry of CacheItems keyed by item key. The registries sit in a
 * synchronized WeakHashMap, so a registry goes once its store is no longer referenced. items
 * returns a snapshot list that callers can iterate while others register or unregister.
 */
package app.backup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The keys of one store that hold tasks, which the poller visits.
 */
public class CacheRegistry {
	private static final Map<CacheStore, CacheRegistry> INSTANCES = Collections.synchronizedMap(new WeakHashMap<CacheStore, CacheRegistry>());
	private final Map<String, CacheItem> active = new ConcurrentHashMap<String, CacheItem>();

	public static CacheRegistry getInstance(CacheStore store) {
		return INSTANCES.computeIfAbsent(store, s -> new CacheRegistry());
	}

	public void register(CacheItem item) {
		// A later item with the same key replaces the earlier one.
		active.put(item.getKey(), item);
	}

	public void unregister(String key) {
		active.remove(key);
	}

	public List<CacheItem> items() {
		return new ArrayList<CacheItem>(active.values());
	}
}
