/*
 * Sets out the operations on a site's URL check definitions: add, update, list, get, delete and a
 * duplicate-name test. It also covers reading cached UrlCheckSettings, searching through
 * UrlCheckFinder, and checking a response or a crawled page against those settings. The page check
 * uses the page's rules, path, response code and match count and returns a UrlCheckResult.
 */
package app.backup;

import com.soso.crawler.bean.RuleEntry;
import com.soso.crawler.model.Crawler_UrlCheckTable;

import java.util.List;

/**
 * A site's URL checks: stored definitions, their cached settings and the checks they run.
 */
public interface UrlCheckService {

	boolean isUrlCheckDuplicate(Long siteId, Long id, String name);

	Long addUrlCheck(Crawler_UrlCheckTable urlCheck);

	Long updateUrlCheck(Crawler_UrlCheckTable urlCheck);

	List<Crawler_UrlCheckTable> listUrlChecks(Long siteId);

	Crawler_UrlCheckTable getUrlCheck(Long objectId);

	boolean deleteUrlCheck(Long objectId);

	UrlCheckSettings getUrlCheckSettings(Long urlCheckId);

	UrlCheckFinder queryUrlCheck(String name, Long siteId);

	void checkResponse(UrlCheckSettings setting, PageResponse response);

	UrlCheckResult checkCrawledPage(UrlCheckSettings setting, List<List<RuleEntry>> ruleEntries, Long siteId,
			String path, int responseCode, int matchCount);
}
