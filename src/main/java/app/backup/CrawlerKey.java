/*
 * Declares no members; implementing it adds no obligations.
 */
package app.backup;

public interface CrawlerKey {
}
