/*
 * A marker interface with no methods declared.
 */
package app.backup;

public interface DownloadQueue {
}
