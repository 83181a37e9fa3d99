package app.backup;

/**
 * An upload that cannot be processed; the upload servlet answers it with code 501.
 */
public class UploadException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it reaches the upload servlet without throws clauses.
	 */
	public UploadException(String message) {
		super(message);
	}
}
