/*
 * Empty interface; BaseComponent only stores and returns an instance of it.
 */
package app.backup;

public interface AuditLog {
}
