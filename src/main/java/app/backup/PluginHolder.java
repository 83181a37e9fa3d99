/*
 * An empty generic interface with one type parameter and no members.
 */
package app.backup;

public interface PluginHolder<T> {
}
