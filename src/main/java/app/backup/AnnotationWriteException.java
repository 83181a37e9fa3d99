package app.backup;

/**
 * A member method of an annotation failed while it was written.
 */
public class AnnotationWriteException extends WriteException {
	private static final long serialVersionUID = 1L;

	public AnnotationWriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
