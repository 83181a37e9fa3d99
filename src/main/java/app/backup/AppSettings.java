/*
 * Reads /config.properties from the class path into one Properties object when the class is first
 * initialized, and serves string and int lookups from it. A missing file only logs a warning and a
 * read error is only logged. In both cases every lookup then returns null or its default instead
 * of failing.
 */
package app.backup;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Application settings read once from /config.properties on the class path.
 */
public final class AppSettings {

	private static final AppSettings INSTANCE = new AppSettings();

	private final Properties props = new Properties();

	private AppSettings() {
		InputStream in = AppSettings.class.getResourceAsStream("/config.properties");
		if (in == null) {
			AppLogger.warn("Settings file '/config.properties' not found.");
			return;
		}
		try {
			props.load(in);
		} catch (IOException e) {
			ErrorLogger.log(e);
		} finally {
			// Runs whether load succeeded or threw, so the stream is closed either way.
			try {
				in.close();
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
		}
	}

	public static AppSettings getInstance() {
		return INSTANCE;
	}

	/** The value of key, or null when the file does not set it. */
	public String getString(String key) {
		return props.getProperty(key);
	}

	public String getEnvironment() {
		return getString("environment");
	}

	public String getStoreType() {
		return getString("store.type");
	}

	/** The "redis.*" entries under their full keys. */
	public Map<String, Object> getRedisConfig() {
		Map<String, Object> config = new HashMap<String, Object>();
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith("redis.")) {
				config.put(key, props.getProperty(key));
			}
		}
		return config;
	}

	public int getThreadCount() {
		return getInt("thread.count", 2);
	}

	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		// A blank or unset value gives the default; otherwise the trimmed text is parsed, so " 4 "
		// gives 4 and "four" throws NumberFormatException.
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}
}
