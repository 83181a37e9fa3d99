package app.backup;

/**
 * A hash map from object identity to primitive int values.
 */
public class IdentityIntMap {

    /**
     * This value is returned by get() if nothing was found.
     */
    public static final int NOT_FOUND = 0xdeadbeef; // -559038737

    private Object[] keys;

    private int[] values;

    private int size, modulus;

    /**
     * The probing modulus is the largest listed prime not above the array length, so slots past it
     * stay unused; a capacity of 100 probes only 61 slots.
     */
    public IdentityIntMap(int capacity) {
        keys = new Object[capacity];
        values = new int[capacity];
        this.modulus = primeAtMost(keys.length);
        size = 0;
    }

    /**
     * Remove all entries.
     */
    public void clear() {
        Object[] k = keys;
        int[] v = values;
        // Clears every array slot, including those past the probing modulus.
        for (int i = k.length - 1; i >= 0; i--) {
            k[i] = null;
            v[i] = 0;
        }
        size = 0;
    }

    public final int size() {
        return size;
    }

    /**
     * Get the mapped value for the given key.
     *
     * @param key the key
     * @return the stored value, or NOT_FOUND if the key is absent.
     */
    public final int get(Object key) {
        int index, c;
        Object k;
        c = modulus;
        // Linear probing ends at the first null slot, so the table must never fill; put grows it
        // at a quarter full, which keeps free slots.
        index = System.identityHashCode(key) % c;
        Object[] keys = this.keys;
        while (true) {
            k = keys[index];
            // An empty slot ends the probe chain, so the key was never stored.
            if (k == null) {
                return NOT_FOUND;
            } else if (k == key) {
                return values[index];
            }
            // probe the next slot
            index = (index + 1) % c;
        }
    }

    /**
     * Store the given key-value pair.
     *
     * @param key key to store
     * @param value the value to store
     * @param replace if true, replace the value of an already present key
     * @return the previous value of a present key, otherwise the given value
     */
    public final int put(Object key, int value, boolean replace) {
        int index, c;
        Object k;

        // With replace false an existing value is returned unchanged; the key is only inserted if
        // absent.
        c = modulus;
        index = System.identityHashCode(key) % c;
        Object[] keys = this.keys;
        while (true) {
            k = keys[index];
            if (k == null) {
                break;
            } else if (key == k) {
                // update existing
                if (replace) {
                    int old = values[index];
                    values[index] = value;
                    return old;
                } else {
                    return values[index];
                }
            }
            index = (index + 1) % c;
        }
        // insert into the free slot
        keys[index] = key;
        values[index] = value;
        // grow once the table is a quarter full
        size++;
        // Grows to four times the array length once size reaches a quarter of it; a 100-slot table
        // becomes 400 slots at the 25th insert.
        if (keys.length <= 4 * size) {
            resize(4 * keys.length);
        }
        return value;
    }

    /**
     * The key keeps its slot with value -1 so probe chains through it stay intact; get then
     * returns -1, not NOT_FOUND. The slot still counts in size, as it does after a resize, so the
     * table grows before it fills.
     */
    public final void remove(Object key) {
        put(key, -1, true);
    }

    /**
     * Size is rebuilt by re-putting every occupied slot, including keys whose value is -1.
     */
    private void resize(int newCapacity) {
        Object[] oldKeys = keys;
        int[] oldValues = values;
        keys = new Object[newCapacity];
        values = new int[newCapacity];
        size = 0;
        modulus = primeAtMost(keys.length);
        for (int i = oldKeys.length - 1; i >= 0; i--) {
            Object testKey = oldKeys[i];
            if (testKey != null) {
                put(testKey, oldValues[i], true);
            }
        }
    }

    protected int hash(Object k) {
        return System.identityHashCode(k);
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("IntMap[");
        boolean first = true;
        // Entries appear in slot order, not insertion order.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null) {
                if (!first) {
                    buff.append(", ");
                }
                first = false;
                buff.append(keys[i]).append(":").append(values[i]);
            }
        }
        buff.append("]");
        return buff.toString();
    }

    /**
     * Prime sizes used as the probing modulus; primeAtMost picks the
     * largest one that does not exceed the given value.
     */
    public static final int PRIME_SIZES[] = {1, 2, 3, 7, 13, 31, 61, 127, 251, 509,
            1021, 2039, 4093, 8191, 16381, 32749, 65521, 131071, 262139,
            524287, 1048573, 2097143, 4194301, 8388593, 16777213,
            33554393, 67108859, 134217689, 268435399};

    /**
     * Returns the largest table entry not above i, and 2 when i is below 1.
     */
    public static int primeAtMost(int i) {
        for (int index = PRIME_SIZES.length - 1; index >= 0; --index) {
            if (PRIME_SIZES[index] <= i) {
                return PRIME_SIZES[index];
            }
        }
        return 2;
    }

}
