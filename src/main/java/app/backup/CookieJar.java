package app.backup;

/**
 * Holds the settings service of the task-queue API.
 */
public class CookieJar {

	private final SettingsService schedule;

	public CookieJar(CacheApi cache) {
		this.schedule = new SettingsService(cache);
	}

	public SettingsService getSchedule() {
		return schedule;
	}
}
