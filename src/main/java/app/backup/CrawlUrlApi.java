/*
 * Declares signatures for stored crawl URL rows of a site: saving single URLs or a JSON batch,
 * lookups by id or URL, deletions, status changes and paged listing. Implementations supply all
 * behaviour.
 */
package app.backup;

import com.soso.crawler.model.Crawler_CrawlUrlTable;

import java.util.List;

/**
 * 爬网址接口
 */
public interface CrawlUrlApi {

	boolean saveUrlsFromJson(String originUrl, Long siteId, String json);

	String getUrlById(Long id);

	Crawler_CrawlUrlTable getCrawlUrl(Long id);

	Crawler_CrawlUrlTable findByUrl(Long siteId, String url);

	boolean saveUrl(String url, Long siteId, Long parentId, Long originId,
			String entryId);

	int deleteUrls(Long siteId, String[] urls);

	int deleteUrl(Long siteId, String url);

	boolean removeCrawlUrl(Crawler_CrawlUrlTable crawlUrl);

	boolean hasUrls(Long siteId);

	Crawler_CrawlUrlTable updateStatus(Long id, Integer status);

	Crawler_CrawlUrlTable resetUrlStatus(Long id, Integer status);

	Crawler_CrawlUrlTable updateUrl(Crawler_CrawlUrlTable crawlUrl);

	/**
	 * offset and limit are boxed here, unlike the int paging of listPendingUrls, so callers may
	 * pass null.
	 */
	List<Crawler_CrawlUrlTable> listUrls(Long siteId, String url,
			String status, Integer offset, Integer limit);

	int countUrls(Long siteId, String url, String status);

	List<Crawler_CrawlUrlTable> listPendingUrls(Long siteId, int offset,
			int limit);
}
