package app.backup;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class StreamUtil {

	private StreamUtil() {
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}
}
