package app.backup;

import java.util.BitSet;

public class BitSetPacker {

	/** The set bits as little-endian bytes (BitSet.toByteArray). */
	public static byte[] pack(BitSet bitSet) {
		// Bits 0 and 9 give {0x01, 0x02}; an empty set gives a zero-length array.
		return bitSet.toByteArray();
	}
}
