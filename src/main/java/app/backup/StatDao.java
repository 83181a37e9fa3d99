/*
 * Holds no state; its constructor ignores the given crawler context.
 */
package app.backup;

public class StatDao {

	public StatDao(CrawlerContext context) {
	}
}
