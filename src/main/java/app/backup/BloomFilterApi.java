package app.backup;

import java.util.BitSet;

/**
 * Bloom filter over named bit sets, one per file.
 */
public interface BloomFilterApi {

	BitSet bitSetFor(String filename);

	boolean isSaturated(String filename);

	/**
	 * The filename selects which bit set the value is added to or checked against.
	 */
	boolean add(String filename, String value);

	boolean contains(String filename, String value);

	void save();

	BitSet loadFromFile(String filename);
}
