/*
 * Static wrapper over the log4j logger named "app". info and log write at INFO, debug at DEBUG,
 * warn and logWarn at WARN, and logError and error at ERROR; only error passes a Throwable on to
 * log4j.
 */
package app.backup;

import org.apache.log4j.Logger;

/**
 * Application log lines, written through log4j's "app" logger to ${logs.home}/app.log.
 */
public final class AppLogger {

	private static final Logger LOG = Logger.getLogger("app");

	private AppLogger() {
	}

	public static void info(String message) {
		LOG.info(message);
	}

	public static void log(String message) {
		LOG.info(message);
	}

	public static void debug(String message) {
		LOG.debug(message);
	}

	public static void warn(String message) {
		LOG.warn(message);
	}

	public static void logWarn(String message) {
		LOG.warn(message);
	}

	public static void logError(String message) {
		LOG.error(message);
	}

	public static void error(String message, Throwable e) {
		LOG.error(message, e);
	}
}
