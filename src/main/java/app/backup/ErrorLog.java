/*
 * A marker interface that declares no methods at all.
 */
package app.backup;

public interface ErrorLog {
}
