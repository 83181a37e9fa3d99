package app.backup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uploaded files, kept by name in the directory of the "file.store.dir" setting (default
 * target/files under the working directory).
 */
public class FileDao {

	public FileDao(CrawlerContext context) {
	}

	/** The stored file of that name; only the last path element of the name is used. */
	public File getFile(String filename) {
		String dir = AppSettings.getInstance().getString("file.store.dir");
		// Only the last name element is kept, so "a/b.txt" and "../b.txt" both resolve to b.txt in
		// the store directory.
		return new File(dir == null ? "target/files" : dir, new File(filename).getName());
	}

	public void saveFile(String filename, byte[] data) {
		File file = getFile(filename);
		try {
			// Creates the directory on the first save. An existing file of the same name is
			// overwritten.
			Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save file " + file, e);
		}
	}
}
