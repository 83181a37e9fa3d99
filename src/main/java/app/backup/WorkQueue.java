/*
 * Holds no state; its constructor takes a crawler context and ignores it.
 */
package app.backup;

public class WorkQueue {

	public WorkQueue(CrawlerContext context) {
	}
}
