/*
 * Declares an empty interface whose implementers need to provide nothing.
 */
package app.backup;

public interface CounterRecord {
}
