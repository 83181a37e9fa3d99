/*
 * Empty interface: it declares no methods, fields or nested types.
 */
package app.backup;

public interface DedupFilter {
}
