/*
 * An empty interface: implementing it requires no methods at all.
 */
package app.backup;

public interface CharsetPolicy {
}
