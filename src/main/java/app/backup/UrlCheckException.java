package app.backup;

/**
 * A fetched page failed its URL check.
 */
public class UrlCheckException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public UrlCheckException(String message) {
		super(message);
	}
}
