package app.backup;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Clears cached crawl state that the stored records no longer back.
 */
public class DataManager {

	private static final long MAX_AGE = TimeUnit.DAYS.toMillis(7);

	private final CrawlerContext context;

	public DataManager(CrawlerContext context) {
		this.context = context;
	}

	/** Drops the cached URL crawl states recorded seven or more days ago. */
	public void cleanup() {
		long cutoff = System.currentTimeMillis() - MAX_AGE;
		int removed = 0;
		Iterator<Object[]> it = context.getLoginState().getCache().values().iterator();
		while (it.hasNext()) {
			Object[] state = it.next();
			// Only states whose first element is a Long timestamp are aged; others are kept.
			// Exactly seven days old counts as expired.
			if (state.length > 0 && state[0] instanceof Long && (Long) state[0] <= cutoff) {
				// Removal goes through the iterator so entries can be dropped while iterating.
				it.remove();
				removed++;
			}
		}
		AppLogger.info("Data manager cleanup removed " + removed + " cached crawl states.");
	}
}
