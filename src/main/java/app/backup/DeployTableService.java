/*
 * Keeps the deploy rows that await a retry, all through the config source. recordDeployFailure
 * saves a new FAILED row, listDeployTableRange pages through the rows not yet DONE, and each retry
 * ends in markDeployFailed, markDeployDone or removeDeployTable. A row leaves the listing only
 * once it is marked DONE or deleted.
 */
package app.backup;

import java.util.List;

import com.soso.crawler.model.Crawler_CrawlDataDeployTable;

/**
 * The pending deploy rows: a row is recorded when a deploy fails and is marked done once every
 * target of its group succeeded.
 */
public class DeployTableService {

	public static final String FAILED = "FAILED";
	public static final String DONE = "DONE";

	private CrawlerContext context;

	public DeployTableService(CrawlerContext context) {
		this.context = context;
	}

	/** Rows not done [from, to) in id order. */
	@SuppressWarnings("unchecked")
	public List<Crawler_CrawlDataDeployTable> listDeployTableRange(int from, int to) {
		// The DONE constant is bound to :done, so FAILED rows keep coming back. from and to select
		// the window of the id-ordered result.
		return context.getConfigSource().queryRange("select from " + Crawler_CrawlDataDeployTable.class.getName()
				+ " where status != :done order by id ascending", from, to, DONE);
	}

	public void removeDeployTable(Crawler_CrawlDataDeployTable cdd) {
		// Deletes the row by id instead of marking it, so it leaves the table entirely.
		context.getConfigSource().deleteObjectById(Crawler_CrawlDataDeployTable.class, cdd.getId());
	}

	public void markDeployFailed(Crawler_CrawlDataDeployTable cdd) {
		cdd.setStatus(FAILED);
		// A null count is treated as zero, so the first call stores 1 and the next stores 2.
		cdd.setFailTimes(cdd.getFailTimes() == null ? 1 : cdd.getFailTimes() + 1);
		context.getConfigSource().update(cdd);
	}

	public void markDeployDone(Crawler_CrawlDataDeployTable cdd) {
		cdd.setStatus(DONE);
		context.getConfigSource().update(cdd);
	}

	public void recordDeployFailure(Long crawlDataId, Long siteId, Long crawlDataLogId, Long rulesVerId, String when) {
		Crawler_CrawlDataDeployTable cdd = new Crawler_CrawlDataDeployTable();
		cdd.setCrawlDataId(crawlDataId);
		cdd.setSiteId(siteId);
		cdd.setCrawlDataLogId(crawlDataLogId);
		cdd.setRulesVerId(rulesVerId);
		cdd.setWhen(when);
		cdd.setStatus(FAILED);
		// A fresh row starts at one failure, the same count markDeployFailed gives a row with no
		// count.
		cdd.setFailTimes(1);
		context.getConfigSource().save(cdd);
	}
}
