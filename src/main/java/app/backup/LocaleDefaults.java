package app.backup;

import java.util.Locale;

/**
 * The locale of the base message bundle (messages.properties is English).
 */
public final class LocaleDefaults {

	/**
	 * Must match the language of messages.properties, the base bundle.
	 */
	public static final Locale defaultLocale = Locale.ENGLISH;

	private LocaleDefaults() {
	}
}
