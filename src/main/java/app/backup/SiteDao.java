/*
 * Built from a crawler context, which the constructor does not keep.
 */
package app.backup;

public class SiteDao {

	public SiteDao(CrawlerContext context) {
	}
}
