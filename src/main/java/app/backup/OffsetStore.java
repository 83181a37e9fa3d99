package app.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The crawl-data offset reached per site; 0 for a site with none.
 */
public class OffsetStore {

	private final Map<Long, Integer> offsets = new ConcurrentHashMap<Long, Integer>();

	public int getOffset(Long siteId) {
		// A null siteId throws NullPointerException, since ConcurrentHashMap allows no null keys.
		Integer offset = offsets.get(siteId);
		return offset == null ? 0 : offset;
	}

	public void saveOffset(Long siteId, int offset) {
		// Overwrites the previous value, so a lower offset replaces a higher one.
		offsets.put(siteId, offset);
	}
}
