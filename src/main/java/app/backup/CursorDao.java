/*
 * The constructor accepts a crawler context but stores nothing from it.
 */
package app.backup;

public class CursorDao {

	public CursorDao(CrawlerContext context) {
	}
}
