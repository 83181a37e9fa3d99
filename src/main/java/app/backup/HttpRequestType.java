package app.backup;

/**
 * Id-mapping key of the HTTP request settings a site refers to.
 */
public final class HttpRequestType {

	/**
	 * The fully qualified name, so renaming or moving the class changes this key.
	 */
	public static final String CLASS_NAME = HttpRequestType.class.getName();

	private HttpRequestType() {
	}
}
