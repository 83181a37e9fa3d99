/*
 * CRAWL is the only constant; JobScheduler registers its site crawl task under it.
 */
package app.backup;

public enum LogType {
	CRAWL
}
