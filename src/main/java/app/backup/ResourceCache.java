package app.backup;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

/**
 * Files the application serves itself, kept by path under the webapp's "file" folder, so that
 * "/plugin/a.jar" is served at &lt;context&gt;/file/plugin/a.jar and found locally at
 * &lt;registry base URL&gt;file/plugin/a.jar.
 */
public class ResourceCache {

	private final CrawlerContext context;

	public ResourceCache(CrawlerContext context) {
		this.context = context;
	}

	private File resolve(String path) throws IOException {
		File root = new File(URI.create(context.getRegistry().getBaseUrl()).resolve("file/")).getCanonicalFile();
		File file = new File(root, path).getCanonicalFile();
		// Canonical paths resolve ".." and links, so "../x" or the root itself is refused, while
		// "/plugin/a.jar" stays inside.
		if (!file.toPath().startsWith(root.toPath()) || file.equals(root)) {
			throw new IOException("Path outside the resource folder: " + path);
		}
		return file;
	}

	public boolean contains(String path) throws IOException {
		return resolve(path).isFile();
	}

	/**
	 * Stores the content under the path; the two keys tag the owner and revision of the entry,
	 * which the file store does not keep.
	 */
	public void put(String owner, String revision, String path, byte[] content) throws IOException {
		File file = resolve(path);
		// Creates missing folders such as plugin/ on first use. An existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}
}
