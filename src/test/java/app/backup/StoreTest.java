/*
 * Tests backup rows and site import through the shared TestApp context. The first test saves and
 * updates backup rows, restores a zipped sites.json upload, and polls the store until the restored
 * site and its RESTORED backup row appear. The second imports two sites from JSON, one matched by
 * name and one forced onto a target id, and checks field values and recorded id mappings.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import com.soso.crawler.model.Crawler_BackupTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** Backups and site import on the context the program builds. */
class StoreTest {

	/**
	 * Finds sites by name; n is bound to the single argument passed to query.
	 */
	private static final String SITES = "select from " + Crawler_SiteTable.class.getName() + " where name == n parameters String n";

	private static Crawler_SiteTable site(CrawlerContext ctx, String name, String queue) {
		Crawler_SiteTable site = new Crawler_SiteTable();
		site.setName(name);
		site.setQueueName(queue);
		ctx.getConfigSource().save(site);
		return site;
	}

	@Test
	void backupsSaveListFindAndRestore() throws Exception {
		CrawlerContext ctx = TestApp.context();
		BackupApi api = ctx.getBackupApi();
		Long siteA = site(ctx, "backup-a-" + System.nanoTime(), null).getId();
		// A null id creates a row for the given sites, filename, status and last text. The 5 ms
		// sleep gives the second row a later creation time for the newest-first listing.
		Long first = api.saveBackup(null, new Long[] { siteA }, "a1.zip", "NEW", "first");
		Thread.sleep(5);
		Long second = api.saveBackup(null, new Long[] { siteA }, "a2.zip", "NEW", "second");
		// Saved last, so a two-site backup listed under siteA would come first; the listing check
		// shows it does not.
		api.saveBackup(null, new Long[] { siteA, 99L }, "many.zip", "NEW", "no single site");
		// An existing id updates the status and returns that id, keeping the filename. An unknown
		// id throws BackupNotFoundException.
		assertEquals(first, api.saveBackup(first, null, null, "DONE", null));
		assertThrows(BackupNotFoundException.class, () -> api.saveBackup(-5L, null, null, "DONE", null));

		List<Crawler_BackupTable> listed = api.listBackups(siteA);
		assertEquals(Arrays.asList(second, first), Arrays.asList(listed.get(0).getId(), listed.get(1).getId()));
		// Rows come back in id order whatever order is asked. An empty id list gives null.
		List<Crawler_BackupTable> found = api.findBackupsByIds(Arrays.asList(second, first));
		assertEquals(first, found.get(0).getId());
		assertEquals("DONE", found.get(0).getStatus());
		assertEquals("a1.zip", found.get(0).getFilename());
		assertNull(api.findBackupsByIds(Collections.<Long>emptyList()));

		// an uploaded archive of site rows is restored through the task queue
		String name = "restored-" + System.nanoTime();
		// A zip with one sites.json entry holding a single site row, including an id and a digest.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("sites.json"));
			zip.write(("[{\"id\":7,\"name\":\"" + name + "\",\"queueName\":\"Q1\",\"cacheMd5Digest\":\"d\"}]")
					.getBytes(StandardCharsets.UTF_8));
		}
		String file = name + ".zip";
		// The restore runs through the task queue, so the test polls up to ten seconds for the
		// site to appear.
		assertNotNull(api.restoreUpload(file, bytes.toByteArray(), null));
		List<?> restored = Collections.emptyList();
		for (int i = 0; i < 100 && restored.isEmpty(); i++) {
			Thread.sleep(100);
			restored = ctx.getConfigSource().query(SITES, name);
		}
		Crawler_SiteTable site = (Crawler_SiteTable) restored.get(0);
		assertEquals("Q1", site.getQueueName());
		// The digest from the archive is not kept on the restored site.
		assertNull(site.getCacheMd5Digest());
		String rows = "select from " + Crawler_BackupTable.class.getName() + " where filename == f parameters String f";
		// The upload's backup row is found by filename, polled for up to five seconds.
		for (int i = 0; i < 50 && ctx.getConfigSource().count(rows, file) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("RESTORED", ((Crawler_BackupTable) ctx.getConfigSource().query(rows, file).get(0)).getStatus());
	}

	@Test
	void importMatchesByNameOrForcesTargetAndRemapsIds() throws Exception {
		CrawlerContext ctx = TestApp.context();
		String tag = "-" + System.nanoTime();
		Crawler_SiteTable same = site(ctx, "import-same" + tag, "old");
		Crawler_SiteTable target = site(ctx, "import-target" + tag, "old");
		// Source sites 101 and 102; the first has the same name as an existing site.
		ImportContext ic = new ImportContext(new JsonUtil<List<Crawler_SiteTable>>() {}.fromJson(
				"[{\"id\":101,\"name\":\"import-same" + tag + "\",\"queueName\":\"new1\",\"httpRequestId\":7,"
				+ "\"urlCheckId\":9,\"cacheMd5Digest\":\"x\"},"
				+ "{\"id\":102,\"name\":\"elsewhere" + tag + "\",\"queueName\":\"new2\",\"urlfetchPluginId\":5}]"));
		// Maps source request id 7 to 70, so the matched site's httpRequestId is rewritten.
		ic.getIdMappings().put(HttpRequestType.CLASS_NAME, new java.util.HashMap<Long, Long>(Collections.singletonMap(7L, 70L)));
		int before = ctx.getConfigSource().count("select from " + Crawler_SiteTable.class.getName());

		// Source 101 has no forced target and updates the same-named site. Source 102 is forced
		// onto the target's id under the site store's class name.
		ctx.getSiteStore().importSites(ic, new Long[] { 101L }, null, false);
		Map<String, Integer> force = Collections.singletonMap(CrawlSiteStore.CLASS_NAME, target.getId().intValue());
		ctx.getSiteStore().importSites(ic, new Long[] { 102L }, force, false);

		// Neither import adds a site row.
		assertEquals(before, ctx.getConfigSource().count("select from " + Crawler_SiteTable.class.getName()));
		Crawler_SiteTable matched = ctx.getSiteService().findById(same.getId());
		assertEquals("new1", matched.getQueueName());
		assertEquals(Long.valueOf(70), matched.getHttpRequestId());
		// urlCheckId is cleared, and source id 9 is recorded in _MAP_SITE_CHECK_ID against the
		// matched site's id.
		assertNull(matched.getUrlCheckId());
		assertNull(matched.getCacheMd5Digest());
		Crawler_SiteTable forced = ctx.getSiteService().findById(target.getId());
		// A forced import keeps the target's name and takes queue and plugin fields from the
		// source.
		assertEquals("import-target" + tag, forced.getName());
		assertEquals("new2", forced.getQueueName());
		assertEquals(Long.valueOf(5), forced.getUrlfetchPluginId());
		// Each source id maps to the site id it was written into.
		Map<Long, Long> sites = ic.getIdMappings().get(CrawlSiteStore.CLASS_NAME);
		assertEquals(same.getId(), sites.get(101L));
		assertEquals(target.getId(), sites.get(102L));
		assertEquals(same.getId(), ic.getIdMappings().get("_MAP_SITE_CHECK_ID").get(9L));
	}
}
