package app.backup;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads property files from the class path into maps.
 */
public final class ConfigLoader {

	private ConfigLoader() {
	}

	/** The entries of the file whose keys start with prefix (full keys), or null when the file is missing. */
	public static Map<Object, Object> loadSection(String resource, String prefix) {
		// Loads the whole file, then filters; null means the file is missing, not that the section
		// is empty.
		Map<Object, Object> all = loadProperties(resource);
		if (all == null) {
			return null;
		}
		Map<Object, Object> section = new HashMap<Object, Object>();
		for (Map.Entry<Object, Object> e : all.entrySet()) {
			// Matches on the full key: prefix "db." keeps "db.url" and drops "dbx.url".
			if (e.getKey().toString().startsWith(prefix)) {
				section.put(e.getKey(), e.getValue());
			}
		}
		return section;
	}

	/** All entries of the file, or null when the file is missing or unreadable. */
	public static Map<Object, Object> loadProperties(String resource) {
		// The path resolves against this class's package unless it starts with "/".
		InputStream in = ConfigLoader.class.getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		Properties props = new Properties();
		try {
			props.load(in);
		} catch (IOException e) {
			ErrorLogger.log(e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
		}
		// Copied into a plain HashMap, so callers get a mutable map apart from the Properties
		// object.
		return new HashMap<Object, Object>(props);
	}
}
