/*
 * An interface declaring no methods.
 */
package app.backup;

public interface LockManager {
}
