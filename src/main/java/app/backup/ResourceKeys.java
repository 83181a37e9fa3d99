package app.backup;

import java.util.UUID;

/**
 * Keys for resource cache entries.
 */
public final class ResourceKeys {

	private ResourceKeys() {
	}

	/** A new unique key. */
	public static String getKey() {
		// A random UUID of 36 characters, hyphens included.
		return UUID.randomUUID().toString();
	}
}
