/*
 * Stateless; the constructor takes a CrawlerContext and does not keep it.
 */
package app.backup;

public class HostDao {

	public HostDao(CrawlerContext context) {
	}
}
