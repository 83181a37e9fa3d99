/*
 * Keeps nothing: the context given to the constructor is dropped.
 */
package app.backup;

public class IndexDao {

	public IndexDao(CrawlerContext context) {
	}
}
