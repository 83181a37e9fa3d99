/*
 * Holds no fields; its constructor ignores the given crawler context.
 */
package app.backup;

public class DataDao {

	public DataDao(CrawlerContext context) {
	}
}
