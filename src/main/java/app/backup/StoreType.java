/*
 * Lists three store kinds, LOGS, PC and RQTC, which have no fields.
 */
package app.backup;

public enum StoreType {
	LOGS, PC, RQTC
}
