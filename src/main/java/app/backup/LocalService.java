package app.backup;

/**
 * A named in-process service started with the application.
 */
public class LocalService {

	private final String name;
	private volatile boolean started;

	public LocalService(String name) {
		this.name = name;
	}

	public void start() {
		started = true;
		AppLogger.info("Service '" + name + "' started.");
	}

	public boolean isStarted() {
		return started;
	}
}
