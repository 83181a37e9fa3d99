/*
 * A QueryBuilder.Handler for PersistenceSession.execute: select prefixes the caller's where clause
 * with a finished-only JDOQL filter joined by &&, and handle deletes every returned row in that
 * transaction.
 */
package app.backup;

import com.soso.crawler.model.Crawler_CrawlDataLogTable;

import java.util.List;

import javax.jdo.PersistenceManager;

/**
 * Purges the finished crawl logs that match the where clause.
 */
public class RecordPurgeHandler implements QueryBuilder.Handler {

	@Override
	public String select(String where) {
		return "select from " + Crawler_CrawlDataLogTable.class.getName() + " where isFinished == true && " + where;
	}

	@Override
	public void handle(PersistenceManager pm, List<?> rows) {
		pm.deletePersistentAll(rows);
		AppLogger.info("Purged finished crawl logs: " + rows.size());
	}
}
