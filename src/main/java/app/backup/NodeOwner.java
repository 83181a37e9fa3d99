package app.backup;

/**
 * The context that owns a list sentinel.
 */
public interface NodeOwner extends ListContext {
}
