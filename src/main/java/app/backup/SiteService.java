package app.backup;

import com.soso.crawler.model.Crawler_SiteTable;

import java.util.Date;

/**
 * 采集配置 service: site lookup, save and the per-site alert counter.
 */
public class SiteService {

	private final CrawlerContext context;

	public SiteService(CrawlerContext context) {
		this.context = context;
	}

	/** A detached copy of the site, or null when it does not exist. */
	public Crawler_SiteTable findById(Long siteId) {
		return context.getConfigSource().findById(Crawler_SiteTable.class, siteId);
	}

	public SiteEntity getSite(Long siteId) {
		// Null for an unknown id, as with findById.
		return findById(siteId);
	}

	public Long insert(Crawler_SiteTable site) {
		context.getConfigSource().save(site);
		return site.getId();
	}

	public Crawler_SiteTable update(Crawler_SiteTable site) {
		return (Crawler_SiteTable) context.getConfigSource().update(site);
	}

	/** Drops the site's cached page digest, so its next crawl starts afresh. */
	public void refreshSite(Long siteId) {
		Crawler_SiteTable site = findById(siteId);
		if (site != null) {
			// Clearing the digest is the whole refresh. A missing site is ignored.
			site.setCacheMd5Digest(null);
			site.setUpdateDate(new Date());
			update(site);
		}
	}

	/** Adds delta to the site's stored alert count; the new count, or null without the site. */
	public synchronized Integer adjustCounter(Long siteId, int delta) {
		// Locked so two adjustments through this service cannot read the same count and lose one.
		// A null count starts from 0, so null plus 2 gives 2.
		Crawler_SiteTable site = findById(siteId);
		if (site == null) {
			return null;
		}
		site.setAlertCount((site.getAlertCount() == null ? 0 : site.getAlertCount()) + delta);
		update(site);
		return site.getAlertCount();
	}
}
