/*
 * A class whose constructor takes a crawler context but keeps nothing.
 */
package app.backup;

public class ResultDao {

	public ResultDao(CrawlerContext context) {
	}
}
