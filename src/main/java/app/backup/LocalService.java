package app.backup;

/**
 * A named in-process service started with the application.
 */
public class LocalService {

	private final String name;

	public LocalService(String name) {
		this.name = name;
	}

	public void start() {
		// Only logs the start; nothing else is done.
		AppLogger.info("Service '" + name + "' started.");
	}
}
