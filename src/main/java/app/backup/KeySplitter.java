package app.backup;

import java.util.List;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

/**
 * Joins chunk keys into one stored value and splits them again.
 */
public final class KeySplitter {

	/** A separator that does not occur in cache keys. */
	private static final String SEPARATOR = "\u0001";

	private KeySplitter() {
	}

	public static String join(List<String> keys) {
		return Joiner.on(SEPARATOR).join(keys);
	}

	public static Iterable<String> split(String keys) {
		return Splitter.on(SEPARATOR).split(keys);
	}
}
