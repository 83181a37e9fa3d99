/*
 * Adds nothing to ConfigSource, so it inherits all its store operations unchanged.
 */
package app.backup;

public class DefaultConfigSource extends ConfigSource {
}
