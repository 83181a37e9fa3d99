package app.backup;

import java.io.IOException;

/**
 * A log file that cannot be read as asked (empty, or still being written).
 */
public class LogFileException extends IOException {
	private static final long serialVersionUID = 1L;

	public LogFileException(String message) {
		// As an IOException, it reaches callers through the same throws clause as other read
		// errors.
		super(message);
	}
}
