/*
 * Holds no state; the constructor drops the crawler context.
 */
package app.backup;

public class UserDao {

	public UserDao(CrawlerContext context) {
	}
}
