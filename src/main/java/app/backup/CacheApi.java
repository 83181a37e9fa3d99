/*
 * Declares the shared cache operations the crawler's components call. They cover plain values,
 * strings, byte arrays, maps and lists keyed by strings or objects, plus hit, eviction and reset
 * statistics. The TTL variants take their lifetime in seconds. compareAndSet takes a
 * VersionedValue of the kind createVersion returns and gives back a boolean.
 */
package app.backup;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The shared cache: values, string and object maps, lists, chunked bytes and versioned
 * compare-and-set. CacheStore2 keeps it in memory, RedisStore in a Redis server.
 */
public interface CacheApi {

	boolean containsKey(String key);

	Object getValue(String key);

	void putValue(String key, Object value);

	void putValueWithTtl(String key, Object value, int ttlInSeconds);

	long removeKey(String key);

	long size();

	byte[] getBytes(String key);

	void putBytes(String key, byte[] bytes);

	Date getResetDate();

	int getHitCount();

	int getEvictionCount();

	String getString(String key);

	void putString(String key, String string);

	Map<String, String> getMap(String key);

	String getMapValue(String key, String field);

	void putMap(String key, Map<String, String> entries);

	void putMapValue(String key, String field, String value);

	boolean isMapKeyPresent(String key, String mapKey);

	void appendList(String key, String... values);

	List<String> getList(String key);

	/**
	 * containsObject through putMapObject take Object keys; they are the counterparts of the
	 * string-keyed list and map methods above.
	 */
	boolean containsObject(Object key);

	void appendObjects(Object key, Object... objects);

	void addAllToList(Object key, List<Object> objects);

	int listSize(Object key);

	List<Object> getObjectList(Object key);

	long removeObject(Object key);

	Map<Object, Object> getObjectMap(Object key);

	Object getMapObject(Object key, Object field);

	void putObjectMap(Object key, Map<Object, Object> entries);

	void putMapObject(Object key, Object field, Object value);

	/**
	 * removeMapKey through containsMapField work on string-keyed maps whose values are Objects
	 * (putMapEntry, getStringMap), unlike getMap, whose values are Strings.
	 */
	void removeMapKey(String key, String field);

	void putStringWithTtl(String key, String value, int ttlInSeconds);

	void putMapEntry(String key, String field, Object value);

	Map<String, Object> getStringMap(String key);

	Object getMapValueObject(String key, String field);

	void putAllMap(String key, Map<String, Object> entries);

	boolean containsMapField(String key, String field);

	VersionedValue createVersion(String key);

	boolean compareAndSet(String key, VersionedValue value, Object newValue);

	Long removeByteKeys(byte[] key, byte[]... byteSetKeys);

	Long removeKeys(String key, String... setKeys);

	void putChunkedBytes(String key, byte[] bytes, int ttlInSeconds);
}
