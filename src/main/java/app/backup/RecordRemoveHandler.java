/*
 * A QueryBuilder.Handler for PersistenceSession.execute: select prefixes the caller's where clause
 * with an invalid-only JDOQL filter joined by &&, and handle deletes each returned row there.
 */
package app.backup;

import com.soso.crawler.model.Crawler_CrawlUrlTable;

import java.util.List;

import javax.jdo.PersistenceManager;

/**
 * Removes the URLs marked invalid that match the where clause.
 */
public class RecordRemoveHandler implements QueryBuilder.Handler {

	@Override
	public String select(String where) {
		return "select from " + Crawler_CrawlUrlTable.class.getName() + " where isInvalid == true && " + where;
	}

	@Override
	public void handle(PersistenceManager pm, List<?> rows) {
		pm.deletePersistentAll(rows);
		AppLogger.info("Removed invalid urls: " + rows.size());
	}
}
