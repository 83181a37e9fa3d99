/*
 * Keeps an in-process key/value cache in one static ConcurrentHashMap behind the CacheApi methods,
 * used through a single lazily created instance. Values are strings, byte arrays, lists and maps
 * stored under a key. Readers that return a whole list or map go through copyValue, so callers get
 * a shallow copy, while field lookups read the stored map directly. Large byte arrays are split
 * into numbered chunk entries plus an index entry that holds their joined keys. Optimistic updates
 * keep a version counter in a companion entry named key plus "_$C".
 */
package app.backup;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheStore2 implements CacheApi {

	private static final Log log = LogFactory.getLog(CacheStore2.class);
    private static final int INITIAL_CAPACITY = 1000;
    /**
     * Static, so the data belongs to the class rather than the instance; INITIAL_CAPACITY only
     * sizes the map and sets no limit.
     */
    private  static Map<Object, Object> store = new ConcurrentHashMap<Object, Object>(INITIAL_CAPACITY);
    /**
     * Appended to a key to name its version counter entry, which getVersion reads and
     * compareAndSet writes.
     */
    private static final String COUNTER_SUFFIX = "_$C";
    /**
     * The chunk size that putChunkedBytes passes to ByteChunkUtils.chunk; since it is not final, a
     * change affects only later writes, and existing chunk lists still read back by their stored
     * keys.
     */
    public static int MAX_CHUNK_SIZE = 1000000;

    private static final String RESET_DATE_KEY = "cacheResetDate";
    /**
     * Counts getValue calls that find their key, including the per-chunk reads of getBytes and the
     * counter reads of getVersion; it is never reset here.
     */
    private final AtomicInteger hitCount = new AtomicInteger();
    
    private static volatile CacheStore2 instance;

    
    private CacheStore2() {    
    }
    
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from creating two.
     */
    public static CacheStore2 getInstance() {
        if (instance == null) {
            synchronized (CacheStore2.class) {
                if (instance == null) {
                    instance = new CacheStore2();
                }
            }
        }
        return instance;
    }
    
    @Override
    public  boolean containsKey(String key) {
        return store.containsKey(key);
    }

    @Override
    public  Object getValue(String key) {
        // The hit count rises as soon as the key is present, before copying, so a copy that fails
        // still counts as a hit; the result is then null and the error is only logged.
        if (store.containsKey(key)) {
            hitCount.incrementAndGet();
            Object value = null;
            try {
                value = copyValue(store.get(key));
            }
            catch (Exception e) {
                log.error(e.getMessage());
            }
            return value;
        }
        return null;
    }

    @Override
    public void putValue(String key, Object value) {
        try {
            store.put(key, value);
        }
        catch (Exception e) {
            log.error(e.getMessage());
        }
    }
    
    @Override
    public void putValueWithTtl(String key, Object value, int ttlInSeconds) {
        // ttlInSeconds is not used; the entry stays until it is removed or overwritten.
        store.put(key, value);
    }

    @Override
    public  long removeKey(String key) {
        return store.remove(key) == null ? 0 : 1;
    }

    @Override
    public long size() {
        return store.size();
    }

    @Override
    public byte[] getBytes(String key) {
        // The entry under key holds the joined chunk key list written by putChunkedBytes, not the
        // bytes themselves; any other value type fails this cast.
        String keys = (String)getValue(key);
        if (keys != null) {
            List<byte[]> list = new ArrayList<byte[]>();
            for (String k: KeySplitter.split(keys)) {
                byte[] item = (byte[])getValue(k);
                // One missing chunk makes the whole value unreadable, so null is returned instead
                // of a partial array.
                if (item == null) {
                    return null;
                }
                list.add(item);
            }
            return ByteChunkUtils.joinBytes(list);
        }
        return null;
    }
    
    @Override
    public void putBytes(String key, byte[] bytes) {
        // -1 is passed as the TTL, which putChunkedBytes does not use.
        putChunkedBytes(key, bytes, -1);
    }
    
    @Override
    public Date getResetDate(){
        // Read through getValue, so it counts as a hit, and since Date is Cloneable a clone of the
        // stored date is returned.
        return (Date)getValue(RESET_DATE_KEY);
    }
    
    @Override
    public int getHitCount() {
        return hitCount.get();
    }

    @Override
    public int getEvictionCount() {
        // Entries are never evicted here, so this is always 0.
        return 0;
    }
    
    @Override
    public String getString(String key) {
        // Reads straight from the map, with no copy and no hit count, unlike getValue.
        return (String)store.get(key);
    }

    @Override
    public void putString(String key, String string) {
        store.put(key, string);
    }

    @Override
    public Map<String, String> getMap(String key) {
        return (Map<String, String>)copyValue(store.get(key));
    }

    @Override
    public String getMapValue(String key, String field) {
        // Returns the field from the stored map itself, without copying; null when either the key
        // or the field is missing.
        Map<String, String> map = (Map<String, String>)store.get(key);
        if (map == null) {
            return null;
        }
        return map.get(field);
    }

    @Override
    public void putMap(String key, Map<String, String> entries) {
        store.put(key, entries);
    }

    @Override
    public synchronized void putMapValue(String key, String field, String value) {
        // A null field or value is ignored without error, since ConcurrentHashMap accepts neither.
        if (field == null || value == null) {
            return;
        }
        // Read, change and store back happen under the instance lock, so two synchronized writers
        // cannot lose each other's field; a new map is a ConcurrentHashMap, which copyValue copies
        // on read.
        Map<String, String> map = (Map<String, String>)store.get(key);
        if (map == null) {
            map = new ConcurrentHashMap<String, String>();
        }
        map.put(field, value);
        store.put(key, map);
        return;
    }

    @Override
    public boolean isMapKeyPresent(String key, String mapKey) {
        Map<String, String> map = (Map<String, String>)store.get(key);
        if (map == null) { 
            return false;
        }
        return map.containsKey(mapKey);
    }
    
    @Override
    public synchronized void appendList(String key, String... values) {
        // The stored list is appended to in place and then put back; on first use an ArrayList is
        // created, which copyValue clones on read.
        List<String> list = (List<String>)store.get(key);
        if (list == null) {
            list = new ArrayList<String>();          
        }
        for (String v: values) {
            list.add(v);
        }
        store.put(key, list);
    }

    @Override
    public List<String> getList(String key) {
        return (List<String>)copyValue(store.get(key));
    }

    @Override
    public boolean containsObject(Object key) {
        return store.containsKey(key);
    }

    @Override
    public synchronized void appendObjects(Object key, Object... objects) {
        List<Object> list = (List<Object>)store.get(key);
        if (list == null) {
            list = new ArrayList<Object>();          
        }
        for (Object o: objects) {
            list.add(o);
        }
        store.put(key, list);
    }

    @Override
    public synchronized void addAllToList(Object key, List<Object> objects) {
        List<Object> list = (List<Object>)store.get(key);
        if (list == null) {
            list = new ArrayList<Object>();          
        }
        // A null objects list throws NullPointerException from addAll before anything is stored.
        list.addAll(objects);        
        store.put(key, list);
    }

    @Override
    public int listSize(Object key) {
        List<Object> list = (List<Object>)store.get(key);
        // A missing key and an empty list both give 0.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();        
    }

    @Override
    public List<Object> getObjectList(Object key) {
        return (List<Object>)copyValue(store.get(key));
    }

    @Override
    public long removeObject(Object key) {
        return store.remove(key) == null ? 0 : 1;
    }

    @Override
    public Map<Object, Object> getObjectMap(Object key) {
        return (Map<Object, Object>)copyValue(store.get(key));
    }

    @Override
    public Object getMapObject(Object key, Object field) {
        Map<Object, Object> map = (Map<Object, Object>)store.get(key); 
        // A missing field gives null; a present value is copied before it is returned.
        if (map == null || !map.containsKey(field)) {
            return null;
        }
        return copyValue(map.get(field));
    }

    @Override
    public synchronized void putObjectMap(Object key, Map<Object, Object> entries) {
        // On first write the caller's own map becomes the stored value, so later merges here
        // change that same map object through putAll.
        Map<Object, Object> map = (Map<Object, Object>)store.get(key);
        if (map == null) {
            map = entries;
        }
        else {
            map.putAll(entries);
        }        
        store.put(key, map);
    }

    @Override
    public synchronized void putMapObject(Object key, Object field, Object value) {
        if (field == null || value == null) {
            return;
        }
        Map<Object, Object> map = (Map<Object, Object>)store.get(key);
        if (map == null) {
            map = new ConcurrentHashMap<Object, Object>();
        }
        map.put(field, value);        
        store.put(key, map);
        return;
    }

    @Override
    public void removeMapKey(String key, String field) {
        Map<Object, Object> map = (Map<Object, Object>)store.get(key); 
        if (map == null) {
            return;
        }
        // Removes the field from the stored map in place; this method is not synchronized, so it
        // does not take the lock that the map writers hold.
        map.remove(field);
        store.put(key, map);
    }

    @Override
    public void putStringWithTtl(String key, String value, int ttlInSeconds) {
        // ttlInSeconds is ignored here as well.
        store.put(key, value);
    }

    @Override
    public synchronized void putMapEntry(String key, String field, Object value) {
        if (field == null || value == null) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>)store.get(key);
        if (map == null) {
            map = new ConcurrentHashMap<String, Object>();
        }
        map.put(field, value);        
        store.put(key, map);
        return;
    }

    @Override
    public Map<String, Object> getStringMap(String key) {
        Map<String, Object> map = (Map<String, Object>)copyValue(store.get(key));
        if (map == null) {
            return null;
        }
        return map;
    }

    @Override
    public Object getMapValueObject(String key, String field) {
        Map<String, Object> map = (Map<String, Object>)store.get(key); 
        // Null comes back for a missing key, a missing field or a null field value; otherwise the
        // value is copied.
        if (map == null || !map.containsKey(field) || map.get(field) == null) {
            return null;
        }
        return copyValue(map.get(field));
    }

    @Override
    public synchronized void putAllMap(String key, Map<String, Object> entries) {
        // A null entries map leaves any stored map untouched and creates none.
        if (entries == null) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>)store.get(key);
        if (map == null) {
            map = new ConcurrentHashMap<String, Object>();
        }
        map.putAll(entries);        
        store.put(key, map);
        return;
    }

    @Override
    public boolean containsMapField(String key, String field) {
        Map<String, Object> map = (Map<String, Object>)store.get(key); 
        if (map == null) {
            return false;
        } 
        else {
            return map.containsKey(field);
        }
    }
    
    // Returns a copy of lists, concurrent maps and cloneable values; arrays are returned as they are
    private Object copyValue(Object value) {
        if (value == null) {
            return null;
        }
        // ArrayList.clone is shallow: the new list holds the same element objects.
        if (value instanceof ArrayList) {
            return ((ArrayList<?>)value).clone();
        }
        else if (value instanceof java.util.concurrent.ConcurrentHashMap) {                
            // Copied into a new ConcurrentHashMap that still shares its keys and values with the
            // stored one.
            java.util.concurrent.ConcurrentHashMap<?, ?> source = (java.util.concurrent.ConcurrentHashMap<?, ?>)value;
            Map<Object, Object> copy = new ConcurrentHashMap<Object, Object>();
            copy.putAll(source);
            return copy;            
        }
        else if (value instanceof byte[]) {
            // The stored array itself goes back, so a caller that changes it changes the cached
            // bytes.
            return value;
        }  
        else if (value instanceof Object[]) {
            return value;
        }
        else if (value instanceof Cloneable) {
	        Object result;
            try {
                // Object.clone is protected, so reflection looks up a public clone; a class
                // without one, or a clone that throws, ends in a RuntimeException, which getValue
                // logs and turns into null.
                Method method = value.getClass().getMethod("clone");
                result = method.invoke(value);
            }
            catch (Exception e) {
                throw new RuntimeException("Can't clone object '" + value.getClass() + "'", e);
            }
            return result;
        }
	    // Any other value, such as a String, an Integer or a non-Cloneable collection, is returned
	    // as the same object.
	    return value;   
    }

	@Override
	public synchronized VersionedValue createVersion(String key) {
		// Takes the key's current counter, 0 when no counter entry exists yet; the VersionedValue
		// carries only that version, not the value.
		Integer version = getVersion(key);
		VersionedValue versioned = new VersionedValue();
		versioned.setVersion(version);
		return versioned;
	}
	
	@Override
	public synchronized boolean compareAndSet(String key, VersionedValue value, Object newValue) {
		final String counterKey = key + COUNTER_SUFFIX;
		
		Integer oldVersion = getVersion(key); 
		// Succeeds only if no compareAndSet has moved the counter since the version was taken.
		// Example: createVersion on a new key gives 0, and the first compareAndSet with it stores
		// counter 1 and the new value; a second caller still holding 0 now sees 1 and gets false.
		if (!value.getVersion().equals(oldVersion)) {
			return false;
		}
		// Only compareAndSet raises the counter; putValue and the other writes to the same key
		// leave it unchanged.
		Integer newVersion = ++oldVersion;
		// The counter is written before the value, both under the instance lock that getVersion
		// and createVersion also take.
		store.put(counterKey, newVersion);
		store.put(key, newValue);
		return true;		
	}
	
	synchronized private Integer getVersion(String key) {
	    final String counterKey = key + COUNTER_SUFFIX;
	    Integer oldVersion = 0;
	    // Read through getValue, so each version check also adds to the hit count.
	    Object obj = getValue(counterKey);
	    if (obj != null) {
		    oldVersion = (Integer)obj;
	    }
        return oldVersion;
	}

    @Override
    public Long removeByteKeys(byte[] key, byte[]... byteSetKeys) {
        // Byte keys and fields name the stored text keys by their UTF-8 bytes, as in Redis.
        Map<Object, Object> map = (Map<Object, Object>)store.get(new String(key, StandardCharsets.UTF_8));
        // A missing or empty map gives 0 and nothing is removed.
        if (map == null || map.isEmpty()) {
            return 0L;
        }
        long removed = 0;
        for (byte[] field: byteSetKeys) {
            // A field counts only when its removal returned a value, so absent fields and fields
            // listed twice add nothing more; the stored map is changed in place without the
            // instance lock.
            if (map.remove(new String(field, StandardCharsets.UTF_8)) != null) {
                removed++;
            }    
        }
        return removed;
    }

    @Override
    public Long removeKeys(String key, String... setKeys) {
        Map<Object, Object> map = (Map<Object, Object>)store.get(key);
        if (map == null || map.isEmpty()) {
            return 0L;
        }
        long removed = 0;
        for (String field: setKeys) {
            // A field listed twice is counted once, since the second lookup no longer finds it.
            if (map.containsKey(field)) {
                map.remove(field);
                removed++;
            }    
        } 
        return removed;
    }

    @Override
    public void putChunkedBytes(String key, byte[] bytes, int ttlInSeconds) {
        List<String> keyList = new ArrayList<String>();
        List<byte[]> chunks = ByteChunkUtils.chunk(bytes, MAX_CHUNK_SIZE);
        int i = 0;
        for (byte[] chunk: chunks) {
            // Chunk keys are the key followed by the chunk index, so key "img" gives "img0",
            // "img1" and so on.
            String itemKey = key + String.valueOf(i);
            putValue(itemKey, chunk);
            keyList.add(itemKey);
            i++;
        }        
        // The index entry is written last, after every chunk, and getBytes splits it again; it
        // replaces any earlier list under key, while old chunk keys beyond the new count stay in
        // the map.
        putValue(key, KeySplitter.join(keyList));        
    }

}
