/*
 * Empty interface; it declares neither methods nor constants.
 */
package app.backup;

public interface CrawlMode {
}
