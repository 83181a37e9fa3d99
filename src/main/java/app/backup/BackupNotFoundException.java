package app.backup;

/**
 * A record that was asked for by id does not exist.
 */
public class BackupNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public BackupNotFoundException(String message) {
		super(message);
	}
}
