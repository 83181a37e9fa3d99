/*
 * Lists thirteen cache type constants, whose ordinals follow declaration order.
 */
package app.backup;

public enum CacheType {
	BF, CDL, CU, DAU, DIN, DOUT, ERRS, FD, FE, IN, OUT, PS, RUN
}
