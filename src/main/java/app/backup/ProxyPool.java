/*
 * An empty interface that declares no methods or constants at all.
 */
package app.backup;

public interface ProxyPool {
}
