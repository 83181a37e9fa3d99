/*
 * Stateless; its constructor ignores the CrawlerContext it receives.
 */
package app.backup;

public class KeyDao {

	public KeyDao(CrawlerContext context) {
	}
}
