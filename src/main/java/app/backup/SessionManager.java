/*
 * Keeps one cookie store per site id, so a site with a positive session mode reuses its cookies
 * across crawls.
 */
package app.backup;

import java.net.CookieManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 站点会话：会话模式大于0的站点在各次抓取间保留Cookie。
 */
public class SessionManager {

	private final Map<Long, CookieManager> sessions = new ConcurrentHashMap<Long, CookieManager>();

	public SessionManager(CrawlerContext context) {
	}

	/** 站点的会话；会话模式为空或0时不保留会话，返回null */
	public CookieManager getSession(Long siteId, Integer sessionMode) {
		// A null id, a null mode, or a mode of 0 or below means no session.
		if (siteId == null || sessionMode == null || sessionMode <= 0) {
			return null;
		}
		// computeIfAbsent creates at most one CookieManager per site, even under concurrent calls.
		return sessions.computeIfAbsent(siteId, k -> new CookieManager());
	}
}
