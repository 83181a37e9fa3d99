/*
 * One-constant enum, FAILURE, and nothing else declared.
 */
package app.backup;

public enum ResultStatus {
	FAILURE
}
