/*
 * Keeps per-site counters in the cache. A weak interner gives one lock object per key string, so
 * reads and updates of the same key in this JVM run one at a time.
 */
package app.backup;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

public class CounterStore extends StoreBase {
	private Interner<String> interner;

	public CounterStore(CrawlerContext context) {
		super(context.getCacheApi());
		this.interner = Interners.newWeakInterner();
	}
	
    public long getCount(Long siteId) {
        String key = buildKey(siteId);
    	// Locks on the interned copy because equal keys built by separate calls are different
    	// objects.
    	synchronized(interner.intern(key)) {
	    	Object obj = getCache().getValue(key);
	    	if(obj == null) {
	    		return 0;
	    	}
	    	return (Long)obj;
    	}
    }
    
    public boolean addCount(Long siteId, int count) {
    	CacheApi cache = getCache();
        String key = buildKey(siteId);
        synchronized(interner.intern(key)) {
        	Long oldValue = 0L;
        	final VersionedValue versionedValue = cache.createVersion(key);
        	Long cacheValue = (Long) cache.getValue(key);
        	if (cacheValue != null) 
    		    oldValue = cacheValue.longValue(); 
        	// With a stored 5 and a count of 3 the new value is 8, and with nothing stored it is
        	// 3. The method returns true only when compareAndSet accepts the value.
        	Long newValue = oldValue + count;
        	if (versionedValue == null) {
        		cache.putValue(key, newValue);
        	} else {
        		versionedValue.setWriter(new VersionedValue.Writer() {

        			@Override
        			public void write(String key, Object value) {
        				cache.putValue(key, value);
        			}
        			
        		});
        		if(cache.compareAndSet(key, versionedValue, newValue)) {
        			return true;
        		}
        	}
        	return false;
        }
    }
    
    public boolean exists(Long siteId) {
    	// Checks the backend store rather than the cache for the key.
    	return getBackend().containsKey(buildKey(siteId));
    }
    
    @Override
    protected String getTableName() {
    	return StoreType.RQTC.name();
    }
    
}
