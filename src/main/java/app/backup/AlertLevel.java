/*
 * Empty interface with no members; BaseComponent only stores and returns one.
 */
package app.backup;

public interface AlertLevel {
}
