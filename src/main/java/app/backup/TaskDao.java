/*
 * Holds no state; the crawler context passed in is ignored.
 */
package app.backup;

public class TaskDao {

	public TaskDao(CrawlerContext context) {
	}
}
