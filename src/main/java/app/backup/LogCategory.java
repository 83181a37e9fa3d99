/*
 * Log category values; DATA_CRAWL is the only constant.
 */
package app.backup;

public enum LogCategory {
	DATA_CRAWL
}
