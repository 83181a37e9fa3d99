/*
 * Keeps integer counts in a concurrent map under "type|key". Passing a null count to putCount
 * removes the entry, because ConcurrentHashMap rejects null values. As a result, getCount returns
 * null for an absent key, not 0.
 */
package app.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-process counts by type and key.
 */
public class ThreadCountCache {

	private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	public boolean hasKey(String type, String key) {
		return counts.containsKey(type + "|" + key);
	}

	public Integer getCount(String type, String key) {
		return counts.get(type + "|" + key);
	}

	public void putCount(String type, String key, Integer count) {
		if (count == null) {
			counts.remove(type + "|" + key);
		} else {
			counts.put(type + "|" + key, count);
		}
	}
}
