/*
 * An interface without members; implementers owe no methods.
 */
package app.backup;

public interface DataHandler {
}
