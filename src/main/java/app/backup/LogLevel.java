/*
 * The three log levels: INFO, SUCCESS and FAILURE.
 */
package app.backup;

public enum LogLevel {
	INFO, SUCCESS, FAILURE
}
