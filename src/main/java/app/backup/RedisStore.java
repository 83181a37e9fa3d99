/*
 * Each call borrows one Jedis connection from a shared pool and returns it through
 * try-with-resources. All keys, fields and values pass through encode and decode, and the string
 * and object methods share the same helpers. As a result, a string map and an object map stored
 * under one key are the same Redis hash. Byte arrays are split into chunk keys listed under an
 * index key. Versioned writes keep a counter next to the key and guard it with WATCH.
 */
package app.backup;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.Transaction;

/**
 * CacheApi over a Redis server (Jedis). Strings are stored as UTF-8 text, every other key, field
 * and value in Java serialization; values are plain keys, maps are hashes and lists are lists.
 * Settings: redis.host (127.0.0.1), redis.port (6379), redis.password, redis.database (0),
 * redis.timeout (ms).
 */
public class RedisStore implements CacheApi {

	/**
	 * Appended to a key to name its version counter; for example, "job" keeps its counter at
	 * "job_$C".
	 */
	private static final String COUNTER_SUFFIX = "_$C";
	/**
	 * Key that holds the Date returned by getResetDate.
	 */
	private static final String RESET_DATE_KEY = "cacheResetDate";
	/**
	 * The two header bytes that Java serialization writes first; decode tests for them.
	 */
	private static final byte[] SERIAL_MAGIC = { (byte) 0xAC, (byte) 0xED };

	private final JedisPool pool;
	/**
	 * Counts getValue hits for this instance only and starts at zero with each new store. getBytes
	 * counts once for the index and once for each chunk.
	 */
	private int hitCount;

	/**
	 * A setting that is missing or blank takes its default. A port, timeout or database that is
	 * not an int makes the constructor throw NumberFormatException.
	 */
	public RedisStore(Map<String, Object> config) {
		String host = setting(config, "redis.host", Protocol.DEFAULT_HOST);
		int port = Integer.parseInt(setting(config, "redis.port", String.valueOf(Protocol.DEFAULT_PORT)));
		int timeout = Integer.parseInt(setting(config, "redis.timeout", String.valueOf(Protocol.DEFAULT_TIMEOUT)));
		int database = Integer.parseInt(setting(config, "redis.database", "0"));
		String password = setting(config, "redis.password", null);
		pool = new JedisPool(new JedisPoolConfig(), host, port, timeout, password, database);
	}

	private static String setting(Map<String, Object> config, String key, String defaultValue) {
		Object value = config == null ? null : config.get(key);
		// Trims the value, so " 6380 " becomes "6380".
		return value == null || "".equals(value.toString().trim()) ? defaultValue : value.toString().trim();
	}

	/**
	 * A non-String object that is not Serializable fails the cast with ClassCastException.
	 */
	private static byte[] encode(Object o) {
		if (o instanceof String) {
			return ((String) o).getBytes(StandardCharsets.UTF_8);
		}
		return SerializationUtils.serialize((Serializable) o);
	}

	/** Serialized data begins with 0xACED, which no UTF-8 text begins with. */
	private static Object decode(byte[] b) {
		if (b == null) {
			return null;
		}
		// A serialized Integer begins AC ED and is deserialized, while "ab" (61 62) comes back as
		// a String. A one-byte or empty array is always read as text.
		if (b.length > 1 && b[0] == SERIAL_MAGIC[0] && b[1] == SERIAL_MAGIC[1]) {
			return SerializationUtils.deserialize(b);
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	private static List<Object> decodeAll(List<byte[]> items) {
		List<Object> list = new ArrayList<Object>();
		for (byte[] item : items) {
			list.add(decode(item));
		}
		return list;
	}

	private Map<Object, Object> readHash(byte[] key) {
		try (Jedis jedis = pool.getResource()) {
			Map<byte[], byte[]> hash = jedis.hgetAll(key);
			// HGETALL gives an empty map for a missing key, so a missing hash comes back as null.
			if (hash.isEmpty()) {
				return null;
			}
			// LinkedHashMap keeps the fields in the order Redis returned them.
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			for (Map.Entry<byte[], byte[]> e : hash.entrySet()) {
				map.put(decode(e.getKey()), decode(e.getValue()));
			}
			return map;
		}
	}

	private void writeHash(byte[] key, Map<?, ?> map, boolean replace) {
		try (Jedis jedis = pool.getResource()) {
			// MULTI queues the delete and every HSET so that EXEC applies them together, and other
			// clients never see a half-replaced hash.
			Transaction t = jedis.multi();
			// Only putMap passes true and replaces the whole hash; putObjectMap and putAllMap
			// merge into it.
			if (replace) {
				t.del(key);
			}
			for (Map.Entry<?, ?> e : map.entrySet()) {
				t.hset(key, encode(e.getKey()), encode(e.getValue()));
			}
			t.exec();
		}
	}

	private void push(byte[] key, List<?> values) {
		// RPUSH needs at least one value, so an empty list writes nothing and creates no key.
		if (values.isEmpty()) {
			return;
		}
		byte[][] items = new byte[values.size()][];
		for (int i = 0; i < items.length; i++) {
			items[i] = encode(values.get(i));
		}
		try (Jedis jedis = pool.getResource()) {
			jedis.rpush(key, items);
		}
	}

	private List<Object> range(byte[] key) {
		try (Jedis jedis = pool.getResource()) {
			List<byte[]> items = jedis.lrange(key, 0, -1);
			// A missing key gives null rather than an empty list.
			return items.isEmpty() ? null : decodeAll(items);
		}
	}

	@Override
	public boolean containsKey(String key) {
		return containsObject(key);
	}

	@Override
	public Object getValue(String key) {
		try (Jedis jedis = pool.getResource()) {
			byte[] value = jedis.get(encode(key));
			if (value != null) {
				hitCount++;
			}
			return decode(value);
		}
	}

	@Override
	public void putValue(String key, Object value) {
		putValueWithTtl(key, value, -1);
	}

	@Override
	public void putValueWithTtl(String key, Object value, int ttlInSeconds) {
		try (Jedis jedis = pool.getResource()) {
			// A TTL of zero or less, including putValue's -1, stores the key with SET and no
			// expiry. SET also clears any earlier TTL on that key.
			if (ttlInSeconds > 0) {
				jedis.setex(encode(key), (long) ttlInSeconds, encode(value));
			} else {
				jedis.set(encode(key), encode(value));
			}
		}
	}

	@Override
	public long removeKey(String key) {
		return removeObject(key);
	}

	@Override
	public long size() {
		try (Jedis jedis = pool.getResource()) {
			// DBSIZE counts every key in the selected database, including chunk, counter and hash
			// keys.
			return jedis.dbSize();
		}
	}

	@Override
	public byte[] getBytes(String key) {
		// The value at the key is the index: the chunk keys joined by KeySplitter.
		String keys = (String) getValue(key);
		if (keys == null) {
			return null;
		}
		List<byte[]> list = new ArrayList<byte[]>();
		for (String k : KeySplitter.split(keys)) {
			byte[] item = (byte[]) getValue(k);
			// One missing or expired chunk makes the whole result null rather than partial data.
			if (item == null) {
				return null;
			}
			list.add(item);
		}
		return ByteChunkUtils.joinBytes(list);
	}

	@Override
	public void putBytes(String key, byte[] bytes) {
		putChunkedBytes(key, bytes, -1);
	}

	@Override
	public void putChunkedBytes(String key, byte[] bytes, int ttlInSeconds) {
		List<String> keyList = new ArrayList<String>();
		int i = 0;
		// Chunk keys are the key plus a counter, so "img" with three chunks uses "img0", "img1"
		// and "img2".
		for (byte[] chunk : ByteChunkUtils.chunk(bytes, CacheStore2.MAX_CHUNK_SIZE)) {
			String itemKey = key + i++;
			putValueWithTtl(itemKey, chunk, ttlInSeconds);
			keyList.add(itemKey);
		}
		// The index is written last, so it appears only after all of its chunks exist.
		putValueWithTtl(key, KeySplitter.join(keyList), ttlInSeconds);
	}

	@Override
	public Date getResetDate() {
		return (Date) getValue(RESET_DATE_KEY);
	}

	@Override
	public int getHitCount() {
		return hitCount;
	}

	/** Keys the server evicted for memory since it started (INFO stats). */
	@Override
	public int getEvictionCount() {
		try (Jedis jedis = pool.getResource()) {
			// INFO separates its lines with CRLF; the split also accepts a bare LF.
			for (String line : jedis.info("stats").split("\r?\n")) {
				if (line.startsWith("evicted_keys:")) {
					return Integer.parseInt(line.substring("evicted_keys:".length()).trim());
				}
			}
			// Returns 0 when the stats section has no evicted_keys line.
			return 0;
		}
	}

	@Override
	public String getString(String key) {
		return (String) getValue(key);
	}

	@Override
	public void putString(String key, String string) {
		putValue(key, string);
	}

	@Override
	public void putStringWithTtl(String key, String value, int ttlInSeconds) {
		putValueWithTtl(key, value, ttlInSeconds);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, String> getMap(String key) {
		// Entries are whatever decode yields, so only hashes written through the string methods
		// hold String fields and values.
		return (Map) readHash(encode(key));
	}

	@Override
	public String getMapValue(String key, String field) {
		return (String) getMapValueObject(key, field);
	}

	@Override
	public void putMap(String key, Map<String, String> entries) {
		writeHash(encode(key), entries, true);
	}

	@Override
	public void putMapValue(String key, String field, String value) {
		putMapObject(key, field, value);
	}

	@Override
	public boolean isMapKeyPresent(String key, String mapKey) {
		return containsMapField(key, mapKey);
	}

	@Override
	public void appendList(String key, String... values) {
		push(encode(key), Arrays.asList(values));
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<String> getList(String key) {
		return (List) range(encode(key));
	}

	@Override
	public boolean containsObject(Object key) {
		try (Jedis jedis = pool.getResource()) {
			// EXISTS matches a key of any Redis type, so containsKey is also true for hashes and
			// lists.
			return jedis.exists(encode(key));
		}
	}

	@Override
	public void appendObjects(Object key, Object... objects) {
		push(encode(key), Arrays.asList(objects));
	}

	@Override
	public void addAllToList(Object key, List<Object> objects) {
		push(encode(key), objects);
	}

	@Override
	public int listSize(Object key) {
		try (Jedis jedis = pool.getResource()) {
			// LLEN gives 0 for a missing key. On a key of another type, Redis answers with a
			// WRONGTYPE error.
			return jedis.llen(encode(key)).intValue();
		}
	}

	@Override
	public List<Object> getObjectList(Object key) {
		return range(encode(key));
	}

	@Override
	public long removeObject(Object key) {
		try (Jedis jedis = pool.getResource()) {
			// DEL on one key returns 1 if the key existed and 0 otherwise.
			return jedis.del(encode(key));
		}
	}

	@Override
	public Map<Object, Object> getObjectMap(Object key) {
		return readHash(encode(key));
	}

	@Override
	public Object getMapObject(Object key, Object field) {
		try (Jedis jedis = pool.getResource()) {
			return decode(jedis.hget(encode(key), encode(field)));
		}
	}

	@Override
	public void putObjectMap(Object key, Map<Object, Object> entries) {
		writeHash(encode(key), entries, false);
	}

	@Override
	public void putMapObject(Object key, Object field, Object value) {
		// A null field or value is dropped without writing anything.
		if (field == null || value == null) {
			return;
		}
		try (Jedis jedis = pool.getResource()) {
			jedis.hset(encode(key), encode(field), encode(value));
		}
	}

	@Override
	public void removeMapKey(String key, String field) {
		removeKeys(key, field);
	}

	@Override
	public void putMapEntry(String key, String field, Object value) {
		putMapObject(key, field, value);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, Object> getStringMap(String key) {
		return (Map) readHash(encode(key));
	}

	@Override
	public Object getMapValueObject(String key, String field) {
		return getMapObject(key, field);
	}

	@Override
	public void putAllMap(String key, Map<String, Object> entries) {
		// A null map is ignored.
		if (entries != null) {
			writeHash(encode(key), entries, false);
		}
	}

	@Override
	public boolean containsMapField(String key, String field) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.hexists(encode(key), encode(field));
		}
	}

	@Override
	public VersionedValue createVersion(String key) {
		// Captures the counter now; a later compareAndSet succeeds only if no write has moved it
		// since.
		VersionedValue versioned = new VersionedValue();
		versioned.setVersion(getVersion(key));
		return versioned;
	}

	private Integer getVersion(String key) {
		Object version = getValue(key + COUNTER_SUFFIX);
		// A key whose counter was never written counts as version 0.
		return version == null ? 0 : (Integer) version;
	}

	/** Watches the version key, so a change by another client between the read and EXEC fails the write. */
	@Override
	public boolean compareAndSet(String key, VersionedValue value, Object newValue) {
		byte[] counterKey = encode(key + COUNTER_SUFFIX);
		try (Jedis jedis = pool.getResource()) {
			// WATCH makes EXEC abort if any client changes the counter before EXEC runs.
			jedis.watch(counterKey);
			Object stored = decode(jedis.get(counterKey));
			Integer oldVersion = stored == null ? 0 : (Integer) stored;
			// For example, createVersion read 3 and another write moved the counter to 4, so this
			// returns false and writes nothing.
			if (!oldVersion.equals(value.getVersion())) {
				// Clears the watch before the connection goes back to the pool.
				jedis.unwatch();
				return false;
			}
			Transaction t = jedis.multi();
			// The counter and the value change in one transaction, so version 3 becomes 4 together
			// with the new value.
			t.set(counterKey, encode(oldVersion + 1));
			t.set(encode(key), encode(newValue));
			List<Object> result = t.exec();
			// A null or empty result means EXEC was aborted because the watched counter changed.
			return result != null && !result.isEmpty();
		}
	}

	@Override
	public Long removeByteKeys(byte[] key, byte[]... byteSetKeys) {
		// HDEL needs at least one field, so with none this returns 0 without calling the server.
		if (byteSetKeys.length == 0) {
			return 0L;
		}
		try (Jedis jedis = pool.getResource()) {
			return jedis.hdel(key, byteSetKeys);
		}
	}

	@Override
	public Long removeKeys(String key, String... setKeys) {
		// Each field is encoded as a String, so removeMapKey matches fields written by
		// putMapValue.
		byte[][] fields = new byte[setKeys.length][];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = encode(setKeys[i]);
		}
		return removeByteKeys(encode(key), fields);
	}
}
