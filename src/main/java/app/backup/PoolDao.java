/*
 * A class whose constructor takes a crawler context but keeps nothing.
 */
package app.backup;

public class PoolDao {

	public PoolDao(CrawlerContext context) {
	}
}
