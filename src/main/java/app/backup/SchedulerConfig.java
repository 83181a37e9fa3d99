/*
 * Declares no methods, so it places no contract on implementers.
 */
package app.backup;

public interface SchedulerConfig {
}
