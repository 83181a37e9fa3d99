/*
 * An interface that declares no methods.
 */
package app.backup;

public interface PageHandler {
}
