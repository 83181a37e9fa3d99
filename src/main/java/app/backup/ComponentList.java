/*
 * Declares a generic interface with a type parameter but no members.
 */
package app.backup;

public interface ComponentList<T> {
}
