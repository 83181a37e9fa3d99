/*
 * Keeps no state; the CrawlerContext passed to the constructor is ignored.
 */
package app.backup;

public class FileTypeDao {

	public FileTypeDao(CrawlerContext context) {
	}
}
