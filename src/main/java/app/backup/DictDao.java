/*
 * Holds no state: the constructor accepts a CrawlerContext and discards it.
 */
package app.backup;

public class DictDao {

	public DictDao(CrawlerContext context) {
	}
}
