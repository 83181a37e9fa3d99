package app.backup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.servlet.ServletContext;

import com.soso.crawler.model.Crawler_PluginTable;

/**
 * Installs uploaded plugin jars and hands uploaded archives to the backup restore.
 */
public final class PluginDeployer {

	private static PluginDeployer instance;

	/**
	 * Parent is this class's loader. Every installed jar, at startup and on upload, is added to
	 * this one loader.
	 */
	private final PluginClassLoader classLoader = new PluginClassLoader(new URL[0], PluginDeployer.class.getClassLoader());

	private PluginDeployer() {
	}

	/** The deployer; made on first use, when it loads the jars of the plugins installed before. */
	public static synchronized PluginDeployer getInstance() {
		// Made once under the class lock. Jar paths take the form "file/plugin/<name>", the same
		// form installPlugin passes.
		if (instance == null) {
			instance = new PluginDeployer();
			CrawlerContext context = ServiceRegistry.getInstance().getCrawlerContext();
			List<String> jars = new ArrayList<String>();
			for (Object plugin : context.getConfigSource().query("select from com.soso.crawler.model.Crawler_PluginTable")) {
				jars.add("file/plugin/" + ((Crawler_PluginTable) plugin).getFileName());
			}
			instance.classLoader.loadPlugins(context, "plugin/", null, jars.toArray(new String[0]));
		}
		return instance;
	}

	/** Uploaded .zip/.jar archives are restored as backups. */
	public static BackupApi getArchiveDeployer() {
		return ServiceRegistry.getInstance().getCrawlerContext().getBackupApi();
	}

	/**
	 * Checks that each of the jar's classes loads, stores the jar under the resource cache's "/plugin/",
	 * adds it to the plugin class loader and records the plugin. Throws UploadException for a name already installed
	 * (unless overwrite), a file that is no jar of classes, or a class that does not load.
	 */
	public Crawler_PluginTable installPlugin(ServletContext servletContext, String homepage, String fileName, byte[] content,
			boolean overwrite, String author, String name, String[] platforms, String category, int status) {
		// Sanitized first, so the name checks, the cache path and the stored row all use the same
		// name.
		fileName = FileNameUtil.sanitize(fileName);
		List<String> classNames = classNames(content);
		// Checked before any write, so an upload that is empty or not a jar leaves nothing in the
		// cache.
		if (!fileName.endsWith(".jar") || classNames.isEmpty()) {
			throw new UploadException("Not a plugin jar: " + fileName);
		}
		CrawlerContext context = ServiceRegistry.getInstance().getCrawlerContext();
		String path = "/plugin/" + fileName;
		try {
			ResourceCache cache = context.getCache();
			// With overwrite, an existing file at the same path is replaced.
			if (!overwrite && cache.contains(path)) {
				throw new UploadException("Plugin already installed: " + fileName);
			}
			checkClasses(content, classNames);
			// Written only after every class has loaded in the trial loader.
			cache.put(ResourceKeys.getKey(), ResourceKeys.getKey(), path, content);
		} catch (IOException e) {
			throw new UploadException(e.getMessage());
		}
		// Added to the shared loader only once the file is written. The row is saved last, so a
		// failure above leaves no row.
		classLoader.loadPlugins(context, "plugin/", null, new String[] { "file" + path });
		Crawler_PluginTable plugin = new Crawler_PluginTable();
		plugin.setName(name);
		plugin.setAuthor(author);
		plugin.setHomepage(homepage);
		plugin.setFileName(fileName);
		plugin.setPlatforms(platforms == null ? null : String.join(",", platforms));
		plugin.setCategory(category);
		plugin.setStatus(status);
		plugin.setCreateDate(new Date());
		context.getConfigSource().save(plugin);
		return plugin;
	}

	/** Loads each class from a copy of the jar in a loader of its own, so that a refused jar leaves nothing behind. */
	private void checkClasses(byte[] content, List<String> classNames) throws IOException {
		Path copy = Files.createTempFile("plugin", ".jar");
		// Parented to the plugin loader, so the jar's classes can refer to plugins already
		// installed.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { copy.toUri().toURL() }, classLoader)) {
			Files.write(copy, content);
			for (String className : classNames) {
				try {
					loader.loadClass(className);
				} catch (ClassNotFoundException | LinkageError e) {
					throw new UploadException("Plugin class " + className + " does not load: " + e);
				}
			}
		} finally {
			Files.delete(copy);
		}
	}

	private static List<String> classNames(byte[] content) {
		List<String> names = new ArrayList<String>();
		try (JarInputStream jar = new JarInputStream(new ByteArrayInputStream(content))) {
			for (JarEntry entry; (entry = jar.getNextJarEntry()) != null;) {
				String entryName = entry.getName();
				// Names with '-' (module-info, package-info) are skipped. The 6 removes ".class",
				// so a/b/C.class becomes a.b.C.
				if (entryName.endsWith(".class") && !entryName.contains("-")) {
					names.add(entryName.substring(0, entryName.length() - 6).replace('/', '.'));
				}
			}
		} catch (IOException e) {
			throw new UploadException("Not a plugin jar: " + e.getMessage());
		}
		return names;
	}
}
