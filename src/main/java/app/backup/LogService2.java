/*
 * Holds nothing; the CrawlerContext given to the constructor is not kept.
 */
package app.backup;

public class LogService2 {

	public LogService2(CrawlerContext context) {
	}
}
