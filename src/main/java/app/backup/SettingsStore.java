/*
 * Keeps string settings under a single namespace of the cache store taken from the crawler
 * context. Every method passes that namespace to the DAO inherited from StoreBase.
 */
package app.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingsStore extends StoreBase {

    public SettingsStore(final CrawlerContext context) {
        super(context.getCacheApi());
    }

    @Override
    public String getNamespace() {
        // The namespace is the enum constant's name, so all calls on this store use the same fixed
        // key prefix.
        return StoreType.PC.name();
    }

    public String getString(final String key) {
        return getDao().getValue(getNamespace(), key);
    }

    public void storeCounts(final Map<String, Integer> counts) {
        // A null map writes nothing; otherwise each count becomes its decimal text, e.g. 42
        // becomes "42", and the converted map goes to the DAO in one storeAll call.
        if (counts != null) {
            // values are stored as strings
            Map<String, String> map = new ConcurrentHashMap<>();
            for (String key : counts.keySet()) {
                map.put(key, String.valueOf(counts.get(key)));
            }
            getDao().storeAll(getNamespace(), map);
        }
    }

    public void putString(final String key, final String value) {
        getDao().putValue(getNamespace(), key, value);
    }

    public boolean containsKey(final String key) {
        return getDao().containsKey(getNamespace(), key);
    }

    public void removeKey(final String key) {
        getDao().removeKey(getNamespace(), key);
    }

    public void clearAll() {
        getDao().clearNamespace(getNamespace());
    }

    public boolean hasEntries() {
        return getDao().hasEntries(getNamespace());
    }
}
