package app.backup;

/**
 * File names sent by clients.
 */
public final class FileNameUtil {

	private FileNameUtil() {
	}

	/** The bare name without any client path (either separator); "" for null. */
	public static String sanitize(String name) {
		if (name == null) {
			return "";
		}
		// With no separator lastIndexOf gives -1 and the whole name is kept. "C:\dir\b.txt" gives
		// "b.txt".
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
	}
}
