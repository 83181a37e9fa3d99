/*
 * Backup operations: save a record over several site ids, restore uploaded file bytes for one
 * site, and list backups by site or by ids.
 */
package app.backup;

import com.soso.crawler.model.Crawler_BackupTable;

import java.util.List;

/**
 * 备份service
 */
public interface BackupApi {

	Long saveBackup(Long id, Long[] siteIds, String filename, String status, String remark);

	String restoreUpload(String filename, byte[] data, Long siteId);

	List<Crawler_BackupTable> listBackups(Long siteId);

	List<Crawler_BackupTable> findBackupsByIds(List<Long> ids);
}
