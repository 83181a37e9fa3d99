/*
 * An empty class, without fields, methods or a declared constructor.
 */
package app.backup;

public class LockDao {
}
