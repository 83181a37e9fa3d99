/*
 * A marker interface; it declares no methods.
 */
package app.backup;

public interface EncodingDetector {
}
