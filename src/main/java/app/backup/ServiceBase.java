/*
 * Base for services that reach the crawler context through getApp.
 */
package app.backup;

public abstract class ServiceBase {

	protected abstract CrawlerContext getApp();
}
