/*
 * Empty interface; BaseComponent only stores it through setBlacklist and returns it from
 * getBlacklist.
 */
package app.backup;

public interface BlackList {
}
