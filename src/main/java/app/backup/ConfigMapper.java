package app.backup;

import java.util.HashMap;
import java.util.Map;

/**
 * The store settings (javax.jdo.* and datanucleus.* keys) a ConfigSource is built from.
 */
public class ConfigMapper {

	private final Map<Object, Object> properties;

	private ConfigMapper(Map<Object, Object> properties) {
		this.properties = properties;
	}

	public static ConfigMapper fromMap(Map<Object, Object> map) {
		// Copies the map, so later changes to the caller's map don't reach the mapper.
		return new ConfigMapper(new HashMap<Object, Object>(map));
	}

	public Map<Object, Object> getProperties() {
		// Returns the internal map itself; edits through it change the mapper.
		return properties;
	}
}
