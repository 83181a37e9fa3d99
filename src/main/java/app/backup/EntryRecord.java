/*
 * An interface without any declared methods.
 */
package app.backup;

public interface EntryRecord {
}
