/*
 * Work runs in two steps joined by the task queue, and every value crosses as a string. dispatch
 * builds the message on the DEFAULT queue. handle reads the whole archive into memory, collects
 * sites from each .json entry and imports them in a single call. Only then does it save a backup
 * row and write a log line.
 */
package app.backup;

import com.soso.crawler.model.Crawler_SiteTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Queues the restore of an uploaded backup (dispatch) and, when the message comes back from the
 * task queue, imports the sites of the archive's .json entries (JSON arrays of site rows) through
 * the site store, onto the request's site when one is given, and records the restore as a backup
 * row.
 */
public final class RestoreHandler extends CommandHandler {

	private CrawlerContext context;

	public RestoreHandler(CrawlerContext context) {
		this.context = context;
	}

	public void dispatch(RequestBuilder request) {
		Map<String, String> params = new HashMap<String, String>();
		if (request.getParams() != null) {
			for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
				// String.valueOf turns a null value into "null" and a number into its text.
				params.put(param.getKey(), String.valueOf(param.getValue()));
			}
		}
		// These keys are added after the copied params, so they override any extra param with the
		// same name.
		params.put("path", request.getPath());
		if (request.getSiteId() != null) {
			params.put("siteId", request.getSiteId().toString());
		}
		getTaskQueue().add(TaskMessage.builder().action(ActionType.RESTORE).queue(Priority.DEFAULT.name())
				.params(params).build());
	}

	@Override
	public void handle(CacheValue value) {
		Map<String, String> params = ((TaskMessage) value).getParams();
		String path = params.get("path");
		// A siteId that is not numeric throws NumberFormatException before any file is read.
		Long siteId = params.get("siteId") == null ? null : Long.valueOf(params.get("siteId"));
		List<Crawler_SiteTable> sites = new ArrayList<Crawler_SiteTable>();
		// The whole archive is read into memory, and try-with-resources closes the stream even
		// when a step fails.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
				Files.readAllBytes(context.getFileDao().getFile(path).toPath())))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (entry.getName().endsWith(".json")) {
					// ZipInputStream signals end of data at each entry's end, so readAllBytes
					// reads only the current entry.
					String json = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
					// Sites are added in archive order; two .json entries with 3 and 2 sites give
					// 5.
					sites.addAll(new JsonUtil<List<Crawler_SiteTable>>(){}.fromJson(json));
				}
			}
			Map<String, Integer> options = new HashMap<String, Integer>();
			if (siteId != null) {
				// intValue truncates a siteId larger than Integer.MAX_VALUE.
				options.put(CrawlSiteStore.CLASS_NAME, siteId.intValue());
			}
			context.getSiteStore().importSites(new ImportContext(sites), null, options, false);
		} catch (IOException | StoreException e) {
			// Both failures are rethrown unchecked, so a failed read or import saves no backup row
			// and writes no log line.
			throw new IllegalStateException("Restore of " + path + " failed", e);
		}
		// The count is stored as text, such as "5 sites"; a null siteId gives a null id array.
		context.getBackupApi().saveBackup(null, siteId == null ? null : new Long[] { siteId }, path, "RESTORED",
				sites.size() + " sites");
		AppLogger.info("Restored " + sites.size() + " sites from " + path);
	}

	@Override
	protected TaskQueue getTaskQueue() {
		return context.getTaskStore().getTaskQueue();
	}
}
