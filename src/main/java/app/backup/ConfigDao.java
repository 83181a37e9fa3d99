/*
 * Constructs from a crawler context that it ignores; the class keeps no state.
 */
package app.backup;

public class ConfigDao {

	public ConfigDao(CrawlerContext context) {
	}
}
