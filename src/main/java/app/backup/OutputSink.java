/*
 * A marker interface with no declared methods.
 */
package app.backup;

public interface OutputSink {
}
