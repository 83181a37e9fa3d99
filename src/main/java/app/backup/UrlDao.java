/*
 * Holds no state; the constructor ignores the context it is given.
 */
package app.backup;

public class UrlDao {

	public UrlDao(CrawlerContext context) {
	}
}
