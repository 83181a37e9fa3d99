/*
 * Empty DAO whose constructor accepts a crawler context and keeps nothing.
 */
package app.backup;

public class CacheDao {

	public CacheDao(CrawlerContext context) {
	}
}
