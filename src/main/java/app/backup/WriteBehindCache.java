/*
 * Buffers page fetch tasks per item key in memory, hands them to a backend task queue when
 * buffering is off or full, and pulls them back from that queue for any buffer marked backlogged.
 * Each public operation synchronizes on an interned per-key string, so calls for one key run one
 * at a time while different keys proceed in parallel. bufferFor lazily creates the per-key buffer
 * that the other methods share. put adds tasks, loadPending and pollNext feed and drain them, and
 * evict pushes whatever is still buffered to the backend and drops the key; close evicts every
 * buffered key before shutting the backend down.
 */
package app.backup;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WriteBehindCache {

    /**
     * A ConcurrentHashMap lets close and invalidate iterate over the buffers while other keys are
     * being changed.
     */
    private java.util.Map<String, PendingBuffer> entries = new ConcurrentHashMap();
    /**
     * Most tasks buffered per key before put sends new ones to the backend; zero turns buffering
     * off. The constructor replaces this value with the store's limit.
     */
    private int pendingLimit = 10;
    private boolean writeThrough = false;
    private CacheStore store;
    private TaskQueue2 backend;
    /**
     * Volatile, so a close on one thread is seen by put, pollNext and loadPending on other
     * threads.
     */
    private volatile boolean closed = false;
    /**
     * The weak interner returns one canonical String per key value, and that String is the lock,
     * so equal keys built separately still share a monitor.
     */
    private Interner<String> keyLocks = Interners.newWeakInterner();

    private static final Log log = LogFactory.getLog(WriteBehindCache.class);

    public WriteBehindCache(CacheStore store, TaskQueue2 backend) {
        this.store = store;
        this.backend = backend;
        this.pendingLimit = store.getPendingLimit();
        this.writeThrough = backend.isWriteThrough();
    }

    /**
     * Hands each item the store holds back to the store by group id and context; the in-memory
     * buffers are not touched.
     */
    public void reloadStore() {

        java.util.Map<String, CacheItem> reloadItems = store.getItems();
        for (String key : reloadItems.keySet()) {
            CacheItem item = reloadItems.get(key);
            store.restoreItem(item.getGroupId(), item.getContext());
        }
    }

    public void close() {
        closed = true;
        log.info("Shutting down task queue.");
        // Every buffer is evicted to the backend, which is then shut down, buffers or none.
        for (String key : entries.keySet()) {
            CacheItem item = store.findItem(key);
            if (item != null) {
                evict(item);
            }
        }
        backend.shutdown();
    }

    /**
     * Retained items stay in the store, but the buffer is always removed. Its tasks are
     * re-enqueued to the backend in poll order so none are lost. Monitors are reentrant, so
     * calling this from evictIfUnused while the key lock is held does not deadlock.
     */
    public void evict(CacheItem item) {
        String key = item.getKey();
        synchronized (keyLocks.intern(key)) {
            if (!item.isRetained()) {
                store.removeItem(key);
            }

            PendingBuffer buffer = entries.remove(key);
            if (buffer != null && buffer.size() > 0) {
                PageFetchTask task;
                while ((task = buffer.poll()) != null) {
                    backend.enqueue(key, buffer.getGroupId(), task);
                }
            }
            CacheRegistry.getInstance(store).unregister(key);
        }
    }

    /**
     * pendingCount goes through bufferFor, so an empty buffer may be created here. evict removes
     * it again, but it stays when the context cannot be released. Errors from the release check or
     * the eviction are logged and swallowed.
     */
    public void evictIfUnused(CacheItem item) {
        String key = item.getKey();
        synchronized (keyLocks.intern(key)) {
            if (pendingCount(item) == 0) {
                try {
                    boolean shouldEvict = item.getContext() == null || store.isContextReleasable(item.getContext());
                    if (shouldEvict) {
                        evict(item);
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    public void loadPending(CacheItem item, int pageSize) {
        String key = item.getKey();
        synchronized (keyLocks.intern(key)) {
            if (closed || item == null || item.isDisabled()) return;
            PendingBuffer buffer = bufferFor(item);
            // A null or empty fetch clears the backlog flag, so later calls stop asking the
            // backend until put sends tasks there again.
            if (writeThrough || buffer.isBacklogged()) {
                final long lease = 1000L;
                java.util.List<PageFetchTask> resultList = backend.fetchTasks(key, item.getGroupId(), pageSize, lease);
                if (resultList == null || resultList.isEmpty()) {
                    buffer.setBacklogged(false);
                } else {
                    buffer.addAll(resultList);
                }
            }
        }
    }

    /**
     * Returns null when the buffer is empty, yet store.onTaskPolled is still called in that case.
     */
    public PageFetchTask pollNext(CacheItem item) {
        String key = item.getKey();
        PageFetchTask task = null;
        synchronized (keyLocks.intern(key)) {
            if (closed || item == null || item.isDisabled()) {
                return null;
            }
            PendingBuffer buffer = bufferFor(item);
            task = buffer.poll();
            store.onTaskPolled(item.getGroupId());
        }
        return task;
    }

    public void put(CacheItem item, PageFetchTask task) {
        String key = item.getKey();
        synchronized (keyLocks.intern(key)) {
            PendingBuffer buffer = bufferFor(item);

            // Hand the task to the backend queue when it cannot be buffered in memory.
            if (closed || item.isDisabled() || writeThrough || pendingLimit == 0 || buffer.size() >= pendingLimit) {

                backend.enqueue(key, item.getGroupId(), task);
                buffer.setBacklogged(true);
            } else {
                buffer.add(task);
            }
            store.onTaskAdded(item.getGroupId());
            if (!closed && !item.isDisabled()) {
                CacheRegistry.getInstance(store).register(item);
            }
        }
    }

    public int pendingCount(CacheItem item) {
        String key = item.getKey();
        synchronized (keyLocks.intern(key)) {
            PendingBuffer buffer = bufferFor(item);
            if (buffer != null) {
                return buffer.size();
            }
            return 0;
        }
    }

    /**
     * Falls back to asking the backend when nothing is buffered for the key.
     */
    public boolean hasPending(CacheItem item) {
        String key = item.getKey();
        synchronized (keyLocks.intern(key)) {
            PendingBuffer buffer = bufferFor(item);
            if (buffer != null && buffer.size() > 0) {
                return true;
            }
            return backend.hasTask(item.getKey());
        }
    }

    /**
     * The unlocked containsKey skips the lock on the common path. The second check under the key
     * lock stops two threads from each creating a buffer. A new buffer starts backlogged when the
     * backend already holds tasks for the key.
     */
    private PendingBuffer bufferFor(CacheItem item) {
        String key = item.getKey();
        if (!entries.containsKey(key)) {
            synchronized (keyLocks.intern(key)) {
                if (!entries.containsKey(key)) {
                    PendingBuffer buffer = new PendingBuffer();
                    buffer.setBacklogged(backend.hasTask(key));
                    buffer.setGroupId(item.getGroupId());
                    entries.put(key, buffer);
                }
            }
        }
        return entries.get(key);
    }

    /**
     * Matching buffers are cleared but left in the map, and this loop takes no key locks.
     */
    public void invalidate(String groupId) {
        store.invalidate(groupId);
        backend.purgeQueue(groupId);
        // Clears buffers whose group id equals groupId, after the store and backend queue are
        // purged for it.
        for (PendingBuffer buffer : entries.values()) {
            if (groupId.equals(buffer.getGroupId())) {
                buffer.clear();
            }
        }
    }

    public TaskQueue2 getBackend() {
        return backend;
    }

    /**
     * Subtracts the minutes from the current time and tests whether date is strictly earlier; at
     * 12:00 with 5 minutes, 11:54 gives true and exactly 11:55 gives false.
     */
    private boolean isOlderThan(java.util.Date date, int minutes) {
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar();
        gc.setTime(new java.util.Date());
        gc.add(java.util.GregorianCalendar.MINUTE, -minutes);
        if (date.before(gc.getTime())) {
            return true;
        }
        return false;
    }

}
