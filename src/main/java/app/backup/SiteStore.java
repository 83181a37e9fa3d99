/*
 * Contract for importing chosen site configurations under the given options, with a backup flag.
 */
package app.backup;

import java.io.IOException;
import java.util.Map;

/**
 * Imports site configurations.
 */
public interface SiteStore {

	void importSites(ImportContext ctx, Long[] ids, Map<String, Integer> importOptions, boolean backup)
			throws IOException, StoreException;
}
