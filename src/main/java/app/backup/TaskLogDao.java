/*
 * Holds no state; its context argument is discarded.
 */
package app.backup;

public class TaskLogDao {

	public TaskLogDao(CrawlerContext context) {
	}
}
