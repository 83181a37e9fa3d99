package app.backup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows being imported (transient objects, e.g. read from a backup's JSON) and the old→new id
 * mappings recorded per class name while importing.
 */
public class ImportContext {

	private final List<?> rows;
	/**
	 * The outer key is a class name, and the inner map goes from old id to new id, for example 12
	 * to 57.
	 */
	private final Map<String, Map<Long, Long>> idMappings = new HashMap<String, Map<Long, Long>>();

	public ImportContext(List<?> rows) {
		this.rows = rows;
	}

	public List<?> getRows() {
		return rows;
	}

	public Map<String, Map<Long, Long>> getIdMappings() {
		return idMappings;
	}
}
