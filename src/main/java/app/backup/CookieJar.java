package app.backup;

/**
 * Holds the settings service of the task-queue API.
 */
public class CookieJar {

	private final SettingsService settingsService;

	public CookieJar(CacheApi cache) {
		// One SettingsService per jar, built once from the given cache.
		this.settingsService = new SettingsService(cache);
	}

	public SettingsService getSettingsService() {
		return settingsService;
	}
}
