/*
 * Declares one method that adds n to the counter for a type and key.
 */
package app.backup;

/**
 * 按站点计数URL
 */
public interface UrlCounter {

	void increment(int n, String type, String key);
}
