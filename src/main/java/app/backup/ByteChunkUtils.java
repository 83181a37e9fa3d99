package app.backup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.primitives.Bytes;

/**
 * Splits a byte array into chunks of at most a given size and joins them again.
 */
public final class ByteChunkUtils {

	private ByteChunkUtils() {
	}

	/** An empty array gives one empty chunk, so it joins back to an empty array. */
	public static List<byte[]> chunk(byte[] bytes, int size) {
		List<byte[]> chunks = new ArrayList<byte[]>();
		// Ten bytes with size 4 give chunks of 4, 4 and 2. Size must be positive; with 0 the loop
		// never ends.
		for (int from = 0; from < bytes.length || from == 0; from += size) {
			chunks.add(Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + size)));
		}
		return chunks;
	}

	public static byte[] joinBytes(List<byte[]> chunks) {
		// Joins in list order, so the chunks must be passed in the order chunk returned them.
		return Bytes.concat(chunks.toArray(new byte[0][]));
	}
}
