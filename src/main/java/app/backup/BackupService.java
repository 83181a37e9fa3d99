/*
 * Creates or updates backup records, lists them, and hands uploaded backup files to the restore
 * queue, all through the shared crawler context. saveBackup writes through the context's config
 * source, and listBackups and findBackupsByIds query it. restoreUpload stores the bytes with the
 * file DAO before dispatching a restore request that names the stored file.
 */
package app.backup;

import com.soso.crawler.model.Crawler_BackupTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备份service
 */
public final class BackupService implements BackupApi {
	
	private CrawlerContext context;
	
	public BackupService(CrawlerContext context) {
		this.context = context;
	}

	@Override
	public Long saveBackup(Long id, Long[] siteIds, String filename, String status, String remark) {
		ConfigSource source = this.context.getConfigSource();
		Crawler_BackupTable backupTable = null;
		if (id != null) {
			backupTable = source.findById(Crawler_BackupTable.class, id);
			if (backupTable == null) {
				throw new BackupNotFoundException("BackupTable Object with id \"" + id + "\" not found ! ");
			}
			backupTable.setStatus(status);
			source.update(backupTable);
		} else {
			backupTable = new Crawler_BackupTable();
			backupTable.setId(id);
			backupTable.setRemark(remark);
			if (siteIds != null && siteIds.length == 1) {
				backupTable.setSiteId(siteIds[0]);
			}
			backupTable.setCreateDate(new Date());
			backupTable.setFilename(filename);
			backupTable.setStatus(status);
			source.save(backupTable);
		}
		return backupTable.getId();
	}

	@Override
	public String restoreUpload(String filename, byte[] data, Long siteId) {
		// The file is written first, and the dispatched request carries only its name as the path,
		// with an empty parameter map.
		this.context.getFileDao().saveFile(filename, data);
		Map<String, Object> params = new HashMap<String, Object>();
    	this.context.getSiteQueue().getRestore().dispatch(new RequestBuilder.Builder()
    			.siteId(siteId)
    			.params(params)
    			.path(filename)
    			.build());
    	return Messages.get("file.upload.restore");
	}

	@Override
	public List<Crawler_BackupTable> listBackups(Long siteId) {
		String sql = "select from com.soso.crawler.model.Crawler_BackupTable";
		// A null siteId lists every backup; in both cases the newest come first.
		if (siteId != null) {
			sql += " where siteId==" + siteId;
		}
    	sql += " order by createDate desc";
    	return (List<Crawler_BackupTable>) this.context.getConfigSource().query(sql);
	}

	@Override
	public List<Crawler_BackupTable> findBackupsByIds(List<Long> ids) {
		// Null or empty input yields null rather than an empty list, so callers must check for it.
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		// The ids are bound to the :p parameter; results come oldest first, the reverse of
		// listBackups.
		String sql = "select from com.soso.crawler.model.Crawler_BackupTable where :p.contains(id)";
    	sql += " order by createDate asc";
    	return (List<Crawler_BackupTable>) this.context.getConfigSource().query(sql, ids);
	}

}
