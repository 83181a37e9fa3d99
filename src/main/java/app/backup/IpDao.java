/*
 * Holds no fields; the CrawlerContext constructor argument goes unused.
 */
package app.backup;

public class IpDao {

	public IpDao(CrawlerContext context) {
	}
}
