package app.backup;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

/** Upload, caches and stores, the log viewer and plugin loading. */
class CachesTest {

	/** A jar holding the compiled empty class p.name (or the given entry). */
	static byte[] archive(String name, String entry, byte[] content) throws Exception {
		if (content == null) {
			Path dir = Files.createTempDirectory("plugin");
			Path src = Files.writeString(dir.resolve(name + ".java"), "package p; public class " + name + " {}");
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
			entry = "p/" + name + ".class";
			content = Files.readAllBytes(dir.resolve(entry));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(out)) {
			jar.putNextEntry(new JarEntry(entry));
			jar.write(content);
		}
		return out.toByteArray();
	}

	static Map<?, ?> post(String type, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(TestApp.baseUrl() + "upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), UTF_8), Map.class);
	}

	static Map<?, ?> upload(String fileName, byte[] file, String... fields) throws IOException {
		StringBuilder head = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			head.append("--B\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
		}
		head.append("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(head.toString().getBytes(UTF_8));
		body.write(file);
		body.write("\r\n--B--\r\n".getBytes(UTF_8));
		return post("multipart/form-data; boundary=B", body.toByteArray());
	}

	static File served(String path) {
		return new File(URI.create(TestApp.context().getRegistry().getBaseUrl()).resolve("file" + path));
	}

	@Test
	void uploadRestoresArchivesAndInstallsPlugins() throws Exception {
		CrawlerContext ctx = TestApp.context();
		String zip = "restore" + System.nanoTime() + ".zip";
		Map<?, ?> answer = upload(zip, archive(null, "sites.json", "[]".getBytes(UTF_8)), "siteId", "7");
		assertEquals(Map.of("code", "200", "message", Messages.get("file.upload.restore")), answer);
		for (int i = 0; i < 100 && ctx.getBackupApi().listBackups(7L).stream().noneMatch(b -> zip.equals(b.getFilename())); i++) {
			Thread.sleep(100);
		}
		assertTrue(ctx.getBackupApi().listBackups(7L).stream().anyMatch(b -> zip.equals(b.getFilename())), "restore ran");

		String cls = "P" + System.nanoTime();
		try {
			answer = upload(cls + ".jar", archive(cls, null, null), "command", "plugin", "name", "me", "type", "demo", "platform", "linux");
			assertEquals(Map.of("code", "200", "message", Messages.get("file.upload.plugin.success")), answer);
			assertEquals(1, ctx.getConfigSource().count("select from com.soso.crawler.model.Crawler_PluginTable where fileName == :f", cls + ".jar"));
			// the same name again, a jar whose class does not load, and no jar at all are refused
			assertEquals("501", upload(cls + ".jar", archive(cls, null, null), "command", "plugin", "name", "a", "type", "b").get("code"));
			assertEquals("501", upload("Q" + cls + ".jar", archive(null, "p/Q.class", new byte[] { 1 }), "command", "plugin", "name", "a", "type", "b").get("code"));
			assertEquals("501", upload("x.jar", "no jar".getBytes(UTF_8), "command", "plugin", "name", "a", "type", "b").get("code"));
			// a refused jar leaves nothing behind: the corrected one of the same name installs
			assertFalse(served("/plugin/Q" + cls + ".jar").exists());
			assertEquals("200", upload("Q" + cls + ".jar", archive("Q", null, null), "command", "plugin", "name", "a", "type", "b").get("code"));
		} finally {
			served("/plugin/" + cls + ".jar").delete();
			served("/plugin/Q" + cls + ".jar").delete();
		}
		assertEquals("500", post("text/plain", "no file".getBytes(UTF_8)).get("code"));
		assertEquals("500", post("multipart/form-data; boundary=B", "--B\r\nbroken".getBytes(UTF_8)).get("code"));
	}

	static Stream<CacheApi> stores() {
		return Stream.of(CacheStore2.getInstance(), new RedisStore(Map.of("redis.host", "127.0.0.1", "redis.port", "6379")));
	}

	@ParameterizedTest
	@MethodSource("stores")
	void cachesGiveTheSameResults(CacheApi c) {
		String p = "test" + System.nanoTime() + ":";
		c.putValue(p + "v", 42L);
		assertEquals(42L, c.getValue(p + "v"));
		assertEquals(1, c.removeKey(p + "v"));
		assertFalse(c.containsKey(p + "v"));
		c.putValueWithTtl(p + "t", 43L, 60);
		assertEquals(43L, c.getValue(p + "t"));
		c.putMap(p + "m", new HashMap<>(Map.of("a", "1")));
		c.putMapValue(p + "m", "b", "2");
		assertEquals(Map.of("a", "1", "b", "2"), c.getMap(p + "m"));
		assertEquals(1L, c.removeKeys(p + "m", "a", "z"));
		assertEquals("2", c.getMapValue(p + "m", "b"));
		c.putMapValue(p + "m", "é", "3");
		assertEquals(1L, c.removeByteKeys((p + "m").getBytes(UTF_8), "é".getBytes(UTF_8), "z".getBytes(UTF_8)));
		assertEquals(Map.of("b", "2"), c.getMap(p + "m"));
		c.putMapEntry(p + "o", "n", 5);
		assertEquals(5, c.getMapValueObject(p + "o", "n"));
		c.appendList(p + "l", "x", "y");
		c.appendList(p + "l", "é");
		assertEquals(List.of("x", "y", "é"), c.getList(p + "l"));
		List<Thread> appenders = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			appenders.add(new Thread(() -> IntStream.range(0, 5000).forEach(i -> c.appendList(p + "a", "v"))));
			appenders.get(t).start();
		}
		for (Thread t : appenders) {
			assertDoesNotThrow(() -> t.join());
		}
		assertEquals(20000, c.getList(p + "a").size(), "concurrent appends keep every value");
		CacheStore2.MAX_CHUNK_SIZE = 3;
		c.putBytes(p + "b", "0123456789".getBytes(UTF_8));
		CacheStore2.MAX_CHUNK_SIZE = 1000000;
		assertEquals("0123456789", new String(c.getBytes(p + "b"), UTF_8));
		assertEquals(4, c.getString(p + "b").split("\u0001").length);
		VersionedValue first = c.createVersion(p + "c"), second = c.createVersion(p + "c");
		assertTrue(c.compareAndSet(p + "c", first, "one"));
		assertFalse(c.compareAndSet(p + "c", second, "two"));
		assertEquals("one", c.getValue(p + "c"));

		CrawlerContext ctx = TestApp.context();
		CacheApi shared = ctx.getCacheApi();
		ctx.setCacheApi(c);
		try {
			CounterStore counts = new CounterStore(ctx);
			long site = System.nanoTime();
			assertTrue(counts.addCount(site, 2) && counts.addCount(site, 3));
			assertEquals(5, counts.getCount(site));
			assertEquals(0, counts.getCount(site + 1));
			assertTrue(counts.exists(site) && !counts.exists(site + 1));
			SettingsStore settings = new SettingsStore(ctx);
			settings.clearAll();
			settings.storeCounts(Map.of("k", 7));
			assertEquals("7", settings.getString("k"));
			assertEquals("7", c.getMapValue(StoreType.PC.name(), "k"));
			assertFalse(c.containsKey("k"));
			settings.removeKey("k");
			assertFalse(settings.hasEntries());
		} finally {
			ctx.setCacheApi(shared);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void logViewerPagesFilesAndReadsBothWays() throws Exception {
		LogService logs = TestApp.context().getLogService();
		File home = new File(System.getProperty("logs.home"));
		home.mkdirs();
		File old = new File(home, "app.log.2000-01-01"), outside = new File(home.getParentFile(), "outside.log");
		Files.writeString(old.toPath(), "2000-01-01 10:00:00 a\n2000-01-01 11:00:00 b\n\tat x\n2000-01-01 12:00:00 <c>\n");
		try {
			old.setLastModified(946684800000L);
			AppLogger.info("log viewer test");
			List<FileEntry> all = new ArrayList<>();
			String offset = null;
			for (Map<String, Object> page; (page = logs.listLogFiles(2, offset)) != null; offset = page.get("nextOffset").toString()) {
				all.addAll((List<FileEntry>) page.get("list"));
				assertEquals(all.size() < home.list().length, page.get("hasNext"));
			}
			assertEquals(home.list().length, all.size());
			assertEquals(old.getName(), all.get(all.size() - 1).getMessage());

			ZoneId zone = ZoneId.of(ZoneId.systemDefault().getId().equals("Asia/Tokyo") ? "UTC" : "Asia/Tokyo");
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			String[] t = new String[3];
			for (int h = 0; h < 3; h++) {
				t[h] = LocalDateTime.of(2000, 1, 1, 10 + h, 0).atZone(ZoneId.systemDefault()).withZoneSameInstant(zone).format(f);
			}
			TimeZone tz = TimeZone.getTimeZone(zone);
			Map<String, Object> back = logs.readLog(tz, old.getName(), 2, logs.lastLineOffset(old.getName()), -1, true);
			assertEquals("<pre>" + t[2] + " &lt;c&gt;</pre><pre>" + t[1] + " b\n\tat x</pre>", back.get("content"));
			back = logs.readLog(tz, old.getName(), 2, (Long) back.get("nextOffset"), -1, true);
			assertEquals(Map.of("content", "<pre>" + t[0] + " a</pre>", "nextOffset", -1L), back);
			assertEquals("<pre>" + t[0] + " a</pre>", logs.readLog(tz, old.getName(), 1, 0, -1, false).get("content"));
			Files.writeString(outside.toPath(), "2000-01-01 10:00:00 x\n");
			assertThrows(IOException.class, () -> logs.readLog(tz, "../" + outside.getName(), 1, 0, -1, false));
		} finally {
			old.delete();
			outside.delete();
		}
	}

	@Test
	void pluginLoaderLoadsLocalAndRemoteJarsFetchingOnce() throws Exception {
		CrawlerContext ctx = TestApp.context();
		((BaseComponent) ctx).setSiteKey(new SiteKey(TestApp.baseUrl()));
		String local = "L" + System.nanoTime(), remote = "R" + System.nanoTime();
		ctx.getCache().put("k", "k", "/plugin/" + local + ".jar", archive(local, null, null));
		byte[] remoteJar = archive(remote, null, null);
		AtomicInteger fetches = new AtomicInteger();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/plugin/" + remote + ".jar", x -> {
			if (fetches.incrementAndGet() == 1) { // the first fetch fails
				x.sendResponseHeaders(500, -1);
				x.close();
				return;
			}
			x.sendResponseHeaders(200, remoteJar.length);
			x.getResponseBody().write(remoteJar);
			x.close();
		});
		http.start();
		try {
			PluginClassLoader retried = new PluginClassLoader(new URL[0], getClass().getClassLoader());
			String remoteBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/plugin/";
			retried.loadPlugins(ctx, remoteBase, null, new String[] { "/plugin/" + remote + ".jar" });
			assertThrows(ClassNotFoundException.class, () -> retried.loadClass("p." + remote));
			for (int i = 0; i < 2; i++) {
				PluginClassLoader loader = i == 0 ? retried : new PluginClassLoader(new URL[0], getClass().getClassLoader());
				loader.loadPlugins(ctx, "plugin/", null, new String[] { "file/plugin/" + local + ".jar" });
				loader.loadPlugins(ctx, remoteBase, null, new String[] { "/plugin/" + remote + ".jar" });
				assertSame(loader, loader.loadClass("p." + local).getClassLoader());
				assertSame(loader, loader.loadClass("p." + remote).getClassLoader());
			}
			assertEquals(2, fetches.get());
		} finally {
			http.stop(0);
			served("/plugin/" + local + ".jar").delete();
			served("/plugin/" + remote + ".jar").delete();
		}
	}
}
