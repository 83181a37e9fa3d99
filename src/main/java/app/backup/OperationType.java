/*
 * Operation type values; DATA_CRAWL is the only constant declared.
 */
package app.backup;

public enum OperationType {
	DATA_CRAWL
}
