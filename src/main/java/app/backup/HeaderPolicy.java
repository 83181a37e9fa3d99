/*
 * A marker interface; no methods are declared in it.
 */
package app.backup;

public interface HeaderPolicy {
}
