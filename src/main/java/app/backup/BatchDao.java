/*
 * Empty DAO whose constructor accepts a crawler context and keeps nothing.
 */
package app.backup;

public class BatchDao {

	public BatchDao(CrawlerContext context) {
	}
}
