/*
 * Reads the time zone and date format from the application settings, both at construction and
 * again on start. An absent or blank setting falls back to the JVM default zone or the pattern
 * yyyy-MM-dd HH:mm:ss. Values are trimmed before use.
 */
package app.backup;

import java.util.TimeZone;

/**
 * Time zone, date format and default queue name from the settings.
 */
public class DnsCache {

	/**
	 * Volatile so that values reloaded by start are visible to threads calling the getters.
	 */
	private volatile TimeZone timeZone;
	private volatile String dateFormat;

	public DnsCache() {
		load();
	}

	/** Reloads the values from the settings. */
	public void start() {
		load();
		AppLogger.info("Settings started: time zone " + timeZone.getID() + ", date format " + dateFormat + ".");
	}

	private void load() {
		AppSettings settings = AppSettings.getInstance();
		String zone = settings.getString("time.zone");
		String format = settings.getString("date.format");
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a mistyped zone
		// fails silently.
		timeZone = zone == null || zone.trim().isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone.trim());
		dateFormat = format == null || format.trim().isEmpty() ? "yyyy-MM-dd HH:mm:ss" : format.trim();
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getDefaultQueueName() {
		return Priority.DEFAULT.name();
	}
}
