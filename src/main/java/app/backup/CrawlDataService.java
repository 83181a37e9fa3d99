package app.backup;

import java.util.List;

import com.soso.crawler.model.Crawler_CrawlDataTable;

/**
 * Reads crawl data rows and keeps their deploy log.
 */
public class CrawlDataService {

	private CrawlerContext context;

	public CrawlDataService(CrawlerContext context) {
		this.context = context;
	}

	/** A site's rows [from, to) in id order; all sites when siteId is null. */
	@SuppressWarnings("unchecked")
	public List<Crawler_CrawlDataTable> listCrawlDataRange(Long siteId, int from, int to) {
		String q = "select from " + Crawler_CrawlDataTable.class.getName();
		if (siteId == null) {
			// No site filter: rows of every site, still in id order so ranges page consistently.
			return context.getConfigSource().queryRange(q + " order by id ascending", from, to);
		}
		// Range [from, to): from 0, to 50 returns the first 50 rows of the site.
		return context.getConfigSource().queryRange(q + " where siteId == :siteId order by id ascending", from, to, siteId);
	}

	public Crawler_CrawlDataTable findCrawlDataById(Long id) {
		return context.getConfigSource().findById(Crawler_CrawlDataTable.class, id);
	}

	public void updateDeployLog(Crawler_CrawlDataTable cd, String deployLog) {
		cd.setDeployLog(deployLog);
		// Sets the field first, then writes the row in its own transaction.
		context.getConfigSource().update(cd);
	}
}
