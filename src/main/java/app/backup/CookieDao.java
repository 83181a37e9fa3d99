/*
 * Keeps no state; the constructor takes a crawler context and discards it.
 */
package app.backup;

public class CookieDao {

	public CookieDao(CrawlerContext context) {
	}
}
