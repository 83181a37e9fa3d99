/*
 * Carries no members, so implementing it requires nothing.
 */
package app.backup;

public interface DedupPolicy {
}
