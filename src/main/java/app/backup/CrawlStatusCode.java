/*
 * Four crawl status codes, held as the strings "1" to "4".
 */
package app.backup;

public interface CrawlStatusCode {
	String STATUS_CODE_1 = "1";

	String STATUS_CODE_2 = "2";

	String STATUS_CODE_3 = "3";

	String STATUS_CODE_4 = "4";

}
