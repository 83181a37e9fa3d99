/*
 * Declares data access for crawler status, plugin records, per-site counters and entry listings.
 * It also covers per-site tasks, stored from an entry map of string fields plus item rows given as
 * string arrays.
 */
package app.backup;

import com.soso.crawler.model.Crawler_PluginTable;

import java.util.List;
import java.util.Map;

/**
 * Crawler的接口
 */
public interface CrawlerDao {
	
	public boolean updateStatus(Long id, String status);
	/**
	 * 扩展插件
	 */
	public List<Crawler_PluginTable> getPlugins();

	public Crawler_PluginTable findPlugin(Long pluginId);

	public boolean deletePlugin(Long pluginId);

	/**
	 * Takes scripts and styles as arrays and returns the created plugin record.
	 */
	public Crawler_PluginTable addPlugin(String name,
			String author, String homepage, String version, String description,
			String license, String[] scripts, String[] styles, String category,
			Integer status);

	public CounterRecord getCounter(Long siteId);
	
	public List<EntryRecord> listEntries();
	
	public Long countTasks(Long siteId);
	
	public Long saveTask(Long siteId, Map<String, String> entry,
			List<String[]> items);
	
	
	public Long updateTask(Long siteId, Map<String, String> entry,
			List<String[]> items);
	
	public Long insertRows(Long siteId, List<String[]> items);
	
	public boolean removeTask(Long siteId);
}
