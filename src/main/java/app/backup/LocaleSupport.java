package app.backup;

import java.util.Locale;

/**
 * A locale is supported when the default one or when a messages bundle exists for it.
 */
public final class LocaleSupport {

	private LocaleSupport() {
	}

	public static boolean isSupported(Locale locale) {
		if (LocaleDefaults.defaultLocale.equals(locale)) {
			return true;
		}
		// Locale.toString gives the file name: zh_CN looks only for /messages_zh_CN.properties,
		// never messages_zh.
		return LocaleSupport.class.getResource("/messages_" + locale + ".properties") != null;
	}
}
