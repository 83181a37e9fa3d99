/*
 * Holds no state; the constructor accepts a crawler context and ignores it.
 */
package app.backup;

public class TagDao {

	public TagDao(CrawlerContext context) {
	}
}
