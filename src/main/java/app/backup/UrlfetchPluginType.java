package app.backup;

/**
 * Id-mapping key of the URL fetch plugin a site refers to.
 */
public final class UrlfetchPluginType {

	/**
	 * The class's own qualified name, so it changes if the class is moved or renamed.
	 */
	public static final String CLASS_NAME = UrlfetchPluginType.class.getName();

	private UrlfetchPluginType() {
	}
}
