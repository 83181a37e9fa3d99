/*
 * A 64-bit FNV-1 hash of a string's UTF-8 bytes, offered as a single enum constant.
 */
package app.backup;

import java.nio.charset.StandardCharsets;

/**
 * FNV哈希算法
 */
public enum FnvHasher {
	/** FNV-1 64位：先乘后异或，按UTF-8字节计算 */
	FNV1_64_HASH;

	private static final long OFFSET_BASIS = 0xcbf29ce484222325L;
	private static final long PRIME = 0x100000001b3L;

	public long hash(String text) {
		long h = OFFSET_BASIS;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			// Multiplying before the XOR is the FNV-1 order. Swapping the two lines gives FNV-1a
			// and different hashes.
			h *= PRIME;
			// Masking with 0xff makes each byte count as 0..255 instead of a negative value.
			h ^= (b & 0xff);
		}
		return h;
	}
}
