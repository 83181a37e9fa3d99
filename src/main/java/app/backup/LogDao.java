/*
 * Keeps no state: the constructor accepts a CrawlerContext and discards it.
 */
package app.backup;

public class LogDao {

	public LogDao(CrawlerContext context) {
	}
}
