package app.backup;

import org.apache.commons.io.FileUtils;

/**
 * File sizes for display.
 */
public final class FileSizes {

	private FileSizes() {
	}

	/** For example "512 bytes", "3 KB", "1 MB". */
	public static String format(long size) {
		// Commons IO rounds down to whole units, so 1,500,000 bytes shows as "1 MB".
		return FileUtils.byteCountToDisplaySize(size);
	}
}
