package app.backup;

/**
 * An import could not be stored.
 */
public class StoreException extends Exception {

	/**
	 * Checked, so callers must handle or declare a failed import.
	 */
	private static final long serialVersionUID = 1L;

	public StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
