/*
 * Keeps one Bloom filter per file path to tell whether a string value was seen before, and
 * persists the filters by Java serialization. Each filter is a BitSet of BIT_SIZE bits that
 * bitSetFor creates or loads lazily and caches in a concurrent map. add and contains set or test
 * one bit per hash function, and save writes every cached filter back to its path. isSaturated
 * looks at a counter kept outside this class, not at the bits.
 */
package app.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple bloom filter.
 */
public final class BloomFilter implements BloomFilterApi {
	
	private CrawlerContext context;
	
	/**
	 * isSaturated compares with >=, so a count of exactly 1000000 already counts as saturated.
	 */
	private static final int THRESHOLD = 1000000; // 容错数量
	/**
	 * 256,000,000 bits, about 32,000,000 bytes, for each filter held in memory.
	 */
	private static final int BIT_SIZE = 256000000; // BitSet 长度(位)
	
	public BloomFilter(CrawlerContext context) {
		// Builds the hash functions first. The no-argument constructor leaves context null, and
		// cachedCount needs it.
		this();
		this.context = context;
	}
	
	/**
	 * Polynomial string hash with the seed as multiplier, reduced into [0, size). For seed 5 and
	 * "ab": h = 97, then 97*5+98 = 583, and floorMod(583, 256000000) = 583. floorMod keeps the
	 * index non-negative when h overflows into negative values.
	 */
	public static class HashFunction {
		private int size;
		private int seed;

		public HashFunction(int size, int seed) {
			this.size = size;
			this.seed = seed;
		}

		/** Returns a int hashcode for this string. */
		public int hash(String value) {
			int h = 0;
			int len = value.length();

			for (int i = 0; i < len; i++) {
				h = seed * h + value.charAt(i);
			}
			return Math.floorMod(h, size);
		}
	}

	private final static int PRIMES[] = { 5, 7, 11, 13, 31, 37, 61, 74 };

	private HashFunction hashes[] = new HashFunction[PRIMES.length];
	
	private Map<String, BitSet> bitSets = new ConcurrentHashMap<String, BitSet>();

	/**
	 * Exercises add, save and both byte encodings of one filter, printing sizes. It uses the
	 * no-argument constructor, so it never reaches cachedCount.
	 */
	public static void runDemo(String[] args) {
		String filename = "c:/temp/SimpleBloomFilter.txt";
		
		BloomFilter bloomFilter = new BloomFilter();
		
		int loop = 0;

		String value = Digest.digest("someone@mail.example?v=" + 1);
		if (bloomFilter.add(filename, value)) {
			System.out.println("添加:" + value);
		} else {
			loop++;
			System.out.println((loop) + "已经包含(" + value + ")");
		}

		BitSet bitSet = bloomFilter.bitSetFor(filename);
		
		bloomFilter.save();
		
		System.out.println("bitSet:" + bitSet.length() / 8);

		byte[] serialized = BitSetSerializer.serialize(bitSet);
		System.out.println(serialized.length);

		byte[] data = BitSetPacker.pack(bitSet);
		System.out.println(data.length);

		bitSet = (BitSet) BitSetSerializer.deserialize(serialized);
		System.out.println("bitSet:" + bitSet.length() / 8);
		System.out.println(BIT_SIZE);
		System.out.println(0.9247150421142578);
	}
	
	public BloomFilter() {
		for (int i = 0; i < PRIMES.length; i++) {
			hashes[i] = new HashFunction(BIT_SIZE, PRIMES[i]);
		}
	}
	
	@Override
	public BitSet bitSetFor(String filename) {
		if (bitSets.containsKey(filename)) {
			return bitSets.get(filename);
		}
		BitSet bitSet = null;
		synchronized(this) {
			if (bitSets.containsKey(filename)) {
				return bitSets.get(filename);
			}
			bitSet = loadFromFile(filename);
			if (bitSet == null) {
				bitSet = new BitSet(BIT_SIZE);
			}
			bitSets.put(filename, bitSet);
		}
		return bitSet;
		
	}

	@Override
	public boolean isSaturated(String filename) {
		// The count comes from the login state's cache, falling back to the remote counter, whose
		// answer is then cached.
		Integer count = cachedCount(filename);
		if (count >= THRESHOLD) {
			return true;
		} 
		return false;
	}

	@Override
	public synchronized boolean add(String filename, String value) {
		BitSet bitSet = bitSetFor(filename);
		if (contains(filename, value)) { // 存在
			return false;
		} else {
			for (HashFunction f : hashes) {
				bitSet.set(f.hash(value), true);
			}
			return true;
		}
	}

	private Integer cachedCount(String filename) {
		String type = CacheType.BF.name(); // 布隆过滤器
		String key = filename;
		Integer count = 0;
		if (context.getLoginState().getThreadCount().hasKey(type, key)) {
			count = context.getLoginState().getThreadCount().getCount(type, key);
		} else {
			count = context.getRemoteCounter().loadCount(type, key);
			context.getLoginState().getThreadCount().putCount(type, key, count);
		}
		return count;
	}
	
	@Override
	public synchronized boolean contains(String filename, String value) {
		BitSet bitSet = bitSetFor(filename);
		// Null is reported as absent, though the filter has already been created or loaded by the
		// call above.
		if (value == null) {
			return false;
		}
		boolean ret = true;
		for (HashFunction f : hashes) {
			ret = ret && bitSet.get(f.hash(value));
		}
		return ret;
	}

	@Override
	public void save() {
		try {
			// Each key must contain a '/': the directory is everything before the last one and is
			// created if missing. The file is overwritten, not appended to. An I/O failure is
			// logged and ends the loop, so the remaining filters are not written.
			for (String filename : bitSets.keySet()) {
				String directory = filename.substring(0, filename.lastIndexOf("/"));
				File fileDirectory = new File(directory);
				if (!fileDirectory.exists()) {
					fileDirectory.mkdirs();
				}
				
				File file = new File(filename);
				System.out.println(file.getAbsolutePath());
				try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file, false))) {
					os.writeObject(bitSets.get(filename));
					os.flush();
				}
			}
		} catch (FileNotFoundException e) {
			ErrorLogger.log(e);
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
		
	}

	@Override
	public BitSet loadFromFile(String filename) {
		BitSet bitSet = null;
		File file = new File(filename);
		// Returns null when the file is absent or cannot be read, and bitSetFor turns that into a
		// new empty filter.
		if (file.exists()) {
			try {
				try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(file))) {
					bitSet = (BitSet) is.readObject();
				}
			} catch (FileNotFoundException e) {
				ErrorLogger.log(e);
			} catch (IOException e) {
				ErrorLogger.log(e);
			} catch (ClassNotFoundException e) {
				ErrorLogger.log(e);
			}
		}
		return bitSet;
	}

}
