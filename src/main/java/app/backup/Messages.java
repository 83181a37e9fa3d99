package app.backup;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts from the "messages" bundle on the class path; a missing key gives the key itself.
 */
public final class Messages {

	/**
	 * Loaded once at class load with the JVM default locale. A missing bundle fails class
	 * initialization.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

	private Messages() {
	}

	public static String get(String key, Object... args) {
		String pattern;
		try {
			pattern = BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		// Without args the pattern is returned raw, so quotes and braces are left as they are:
		// "it''s" stays unchanged.
		return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
	}

	public static String getMessage(String key, Object... args) {
		return get(key, args);
	}
}
