/*
 * Deploy status values; ACTIVE is the only constant declared.
 */
package app.backup;

public enum DeployStatus {
	ACTIVE
}
