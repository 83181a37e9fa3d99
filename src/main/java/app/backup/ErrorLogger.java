/*
 * Static helpers that write a throwable at ERROR level to the log4j logger named "error". log and
 * logError(Throwable) use the exception's own message, which may be null. The two-argument forms
 * take the caller's message instead.
 */
package app.backup;

import org.apache.log4j.Logger;

/**
 * Exceptions, written through log4j's "error" logger to ${logs.home}/error.log.
 */
public final class ErrorLogger {

	private static final Logger LOG = Logger.getLogger("error");

	private ErrorLogger() {
	}

	public static void log(Throwable e) {
		LOG.error(e.getMessage(), e);
	}

	public static void logError(Throwable e) {
		LOG.error(e.getMessage(), e);
	}

	public static void logError(String message, Throwable e) {
		LOG.error(message, e);
	}

	public static void error(String message, Throwable e) {
		LOG.error(message, e);
	}
}
