/*
 * Stores, looks up, updates, counts and deletes crawl URL records for each site through the
 * context's config source. Lookups key on an FNV-1 64-bit hash of the URL plus the site id, then
 * confirm the exact URL text as a query parameter. saveUrl is the central path: it trims, escapes
 * and checks the URL against the site's pattern, then under a lock per hash inserts a new record,
 * or revives and de-duplicates an existing one, and enqueues it when the site crawls in real time.
 * saveUrlsFromJson feeds saveUrl, and the status methods run in their own persistence session.
 */
package app.backup;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.google.common.net.UrlEscapers;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.PersistenceManager;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 爬网址Service
 */
public final class CrawlUrlManager implements CrawlUrlApi {

	/**
	 * 爬虫上下文
	 */
	private CrawlerContext context;

	/**
	 * 字符串池，按URL哈希值加锁
	 */
	private Interner<String> internPool = Interners.newWeakInterner();

	/**
	 * Every method reads the config source, site service, counters and queue from this context on
	 * each call.
	 */
	@SuppressWarnings("unchecked")
	public CrawlUrlManager(CrawlerContext context) {
		this.context = context;
	}

	/**
	 * 批量JSON解析得到URL列表后保存
	 * 
	 * @param originUrl
	 * @param siteId
	 * @param json
	 * @return
	 */
	@Override
	public boolean saveUrlsFromJson(String originUrl, Long siteId, String json) {
		// 数据类型为Map<String, List<String>>
		Map<String, List<String>> map = (Map<String, List<String>>) JSONObject
				.toBean(JSONObject.fromObject(json), Map.class);
		// Each JSON key is a base URL and its value is the list of links resolved against it. A
		// malformed key skips its whole list, while a failing link is logged and the loop moves on
		// to the next one.
		String realUrl;
		List<String> urls;
		for (String key : map.keySet()) {
			try {
				// Escaping first lets keys with non-ASCII characters parse as a URL.
				realUrl = UrlEscapers.urlFragmentEscaper().escape(key); // 中文URL编码
				URL domain = new URL(realUrl);
				urls = map.get(key);
				for (String url : urls) {
					try {
						saveUrl(UrlResolver.resolve(domain, url), siteId,
								null, null, null);
					} catch (Exception e) {
						ErrorLogger.logError("SAVE ERROR.\n\tsiteId:" + siteId
								+ "\n\turl:" + realUrl, e);
					}
				}
			} catch (MalformedURLException e) {
				ErrorLogger.logError(e);
			}
		}

		// Returns true even when every save failed or was rejected.
		return true;
	}

	@Override
	public String getUrlById(Long id) {
		// Only the first matching row is used; null comes back when nothing matches.
		List<Crawler_CrawlUrlTable> list = context.getConfigSource()
				.query("select from " + Crawler_CrawlUrlTable.class.getName()
						+ " where id==" + id);
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(0).getUrl();
	}

	@Override
	public Crawler_CrawlUrlTable getCrawlUrl(Long id) {
		return context.getConfigSource().findById(Crawler_CrawlUrlTable.class,
				id);
	}

	@Override
	public Crawler_CrawlUrlTable findByUrl(Long siteId, String url) {
		ConfigSource config = context.getConfigSource();
		// The hash narrows the query and the url parameter confirms the text, since two URLs can
		// share a hash. No escaping is done here, so a match needs the escaped form that saveUrl
		// stores.
		long urlHash = hashUrl(url);

		List<Crawler_CrawlUrlTable> list = config.query("select from "
				+ Crawler_CrawlUrlTable.class.getName() + " where urlHash=="
				+ urlHash + " & siteId==" + siteId
				+ " & url==urlParam parameters " + String.class.getSimpleName()
				+ " urlParam", url);
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public boolean saveUrl(String url, final Long siteId, Long parentId,
			Long originId, String entryId) {
		// 空URL直接返回false
		if (url == null) {
			return false;
		}
		// Trimming comes before the empty check, so an input of only spaces is rejected just like
		// "".
		url = url.trim();
		// 空URL直接返回false
		if ("".equals(url)) {
			return false;
		}
		// The escaped form is what gets hashed, stored and enqueued.
		url = UrlEscapers.urlFragmentEscaper().escape(url);
		Crawler_SiteTable site = context.getSiteService().findById(siteId);
		if (site == null) {
			AppLogger.warn("SAVE URL SITE'" + siteId + "' NOT FOUND.");
			return false; // 站点不存在
		}
		String checkRegex = "^https?://";
		if (site.getUrlCheckRegex() != null
				&& !"".equals(site.getUrlCheckRegex())) {
			checkRegex = site.getUrlCheckRegex();
		}
		Matcher matcher = Pattern.compile(checkRegex).matcher(url);
		if (!matcher.find()) {
			return false;
		}

		Crawler_CrawlUrlTable crawlUrl = null;
		final long urlHash = hashUrl(url);
		final String query = "select from "
				+ Crawler_CrawlUrlTable.class.getName() + " where urlHash=="
				+ urlHash + " & siteId==" + siteId
				+ " & url==urlParam parameters " + String.class.getSimpleName()
				+ " urlParam";

		// Guava's weak interner returns one shared String instance per hash value, so concurrent
		// saves of the same hash in this JVM serialize the check-then-insert. Different URLs that
		// collide on a hash also share the lock.
		synchronized (internPool.intern(String.valueOf(urlHash))) {
			ConfigSource config = context.getConfigSource();
			List<Crawler_CrawlUrlTable> list = config.query(query, url);
			// A new record starts at status 0 with no fetches and bumps both counters by one for
			// this site.
			if (list == null || list.isEmpty()) {
				crawlUrl = new Crawler_CrawlUrlTable();
				crawlUrl.setSiteId(siteId);
				crawlUrl.setUrl(url);
				crawlUrl.setStatus(0);
				crawlUrl.setIsInvalid(false);
				crawlUrl.setCreateDate(new Date());
				crawlUrl.setUrlHash(hashUrl(url));
				crawlUrl.setOriginId(originId);
				crawlUrl.setFetchTimes(0);
				config.save(crawlUrl);

				context.getUrlCounter().increment(1,
						CacheType.CU.name(), siteId.toString());
				context.getRetryBackoff().increment(1,
						CacheType.DAU.name(), siteId);
			} else {
				crawlUrl = list.get(0);

				// A record at status -44 is brought back to status 0 and marked valid again. Other
				// statuses are left untouched.
				if (crawlUrl.getStatus() == -44) {
					// 状态由错误再次变回未爬取
					crawlUrl.setStatus(0);
					crawlUrl.setIsInvalid(false);
					crawlUrl.setUpdateDate(new Date());
					crawlUrl.setOriginId(originId);
					config.update(crawlUrl);
				}
				// Keeps the first row and deletes any extra rows with the same site, hash and URL.
				// For example, three rows leave only list[0].
				if (list.size() > 1) {
					for (int i = 1, c = list.size(); i < c; i++) {
						config.delete(list.get(i));
					}
				}
			}

			// Both new and existing records are enqueued whenever the site is auto and real-time,
			// whatever the record's status.
			if (site.isAuto() && site.isRealtimeCrawl()) {
				String queueName = site.getQueueName();
				// 传了上一个增量队列id进来
				if (parentId != null) {
					CrawlLogApi crawlLogs = context.getCrawlLogApi();
					// 上一个增量队列不属于当前站点时
					if (!siteId.equals(crawlLogs.getSiteId(parentId))) {
						// 生成新的增量队列id
						parentId = crawlLogs.obtainTaskId(parentId, siteId, "CRAWL",
								queueName);
					}
				}

				// A null fetch count is passed on to the queue as 0.
				int fetchTimes = crawlUrl.getFetchTimes() == null ? 0 : crawlUrl
						.getFetchTimes();

				context.getSiteQueue().getCrawlData()
						.enqueueCrawlData(siteId, crawlUrl.getId(), url, url, false, false,
								null, 0, queueName, parentId, 0, 1, 0,
								site.getDelay(), 0, 0, fetchTimes);
			}
		}

		// Still true when the site does not enqueue anything.
		return true;
	}

	/**
	 * URL，使用FNV1-64编码得到longhash值
	 * 
	 * @param url
	 * @return
	 */
	private Long hashUrl(final String url) {
		return FnvHasher.FNV1_64_HASH.hash(url);
	}

	/**
	 * 批量删除URL
	 * 
	 * @param siteId
	 * @param urls
	 * @return
	 */
	@Override
	public int deleteUrls(Long siteId, String[] urls) {
		// Sums the rows removed for each URL. For example, URLs matching 1, 0 and 2 rows return 3.
		int n = 0;
		for (String url : urls) {
			n += deleteUrl(siteId, url);
		}
		return n;
	}

	@Override
	public int deleteUrl(final Long siteId, final String url) {
		// The URL is hashed as given, without escaping, so it matches only rows whose stored text
		// is identical.
		final long urlHash = hashUrl(url);

		final String query = "select from "
				+ Crawler_CrawlUrlTable.class.getName() + " where urlHash=="
				+ urlHash + " && siteId==" + siteId + " & url==urlParam parameters "
				+ String.class.getSimpleName() + " urlParam";
		ConfigSource config = context.getConfigSource();
		// Deletes every matching row in the range 0 to Long.MAX_VALUE; a null result counts as 0
		// deleted.
		Long n = config.deleteRange(query, 0, Long.MAX_VALUE, url);
		int num = 0;
		if (n != null) {
			num = n.intValue();
		}

		// The counter is lowered by the number of rows deleted. For example, 2 rows give -2.
		UrlCounter urlCounter = context.getUrlCounter();
		// 待抓取的URL数减去匹配数
		urlCounter.increment(-num, CacheType.CU.name(),
				siteId.toString());

		return num;
	}

	@Override
	final public boolean removeCrawlUrl(Crawler_CrawlUrlTable crawlUrl) {
		// Deletes exactly this record and lowers the site's counter by one.
		context.getConfigSource().delete(crawlUrl);

		UrlCounter urlCounter = context.getUrlCounter();
		// 待抓取的URL -1
		urlCounter.increment(-1, CacheType.CU.name(),
				crawlUrl.getSiteId().toString());

		return true;
	}

	@Override
	public boolean hasUrls(Long siteId) {
		StringBuilder query = new StringBuilder("select from ");
		query.append(Crawler_CrawlUrlTable.class.getName());
		query.append(" where siteId==").append(siteId);
		// True as soon as the site has at least one record.
		long n = context.getConfigSource().count(query.toString());
		if (n < 1) {
			return false;
		}
		return true;
	}

	@Override
	public Crawler_CrawlUrlTable updateStatus(Long id, Integer status) {
		Crawler_CrawlUrlTable crawlUrl = null;
		ConfigSource config = context.getConfigSource();
		// The session covers load, change and commit. If commit is not reached, through an early
		// null return or an exception, the finally block rolls back the still-active transaction.
		PersistenceSession session = PersistenceFactory.getInstance()
				.openSession(config.getFactoryId());
		PersistenceManager pm = session.getManager();
		try {
			session.begin();
			// Returns null when no record has this id.
			crawlUrl = config.loadFrom(pm, Crawler_CrawlUrlTable.class, id);
			if (crawlUrl == null) {
				return null;
			}
			crawlUrl.setStatus(status);
			// 状态为-44时标记为无效URL
			if (crawlUrl.getStatus() == -44) {
				crawlUrl.setIsInvalid(true);
			} else {
				crawlUrl.setIsInvalid(false);
			}
			crawlUrl.setUpdateDate(new Date());
			session.commit();
		} finally {
			if (session.isActive()) {
				session.rollback();
			}
			session.close();
		}
		return crawlUrl;
	}

	@Override
	public Crawler_CrawlUrlTable resetUrlStatus(Long id, Integer status) {
		Crawler_CrawlUrlTable crawlUrl = null;
		ConfigSource config = context.getConfigSource();
		PersistenceSession session = PersistenceFactory.getInstance()
				.openSession(config.getFactoryId());
		PersistenceManager pm = session.getManager();
		try {
			session.begin();
			crawlUrl = config.loadFrom(pm, Crawler_CrawlUrlTable.class, id);
			if (crawlUrl == null) {
				return null;
			}
			// Unlike updateStatus, this also clears the check digest and the error count before
			// applying the status.
			crawlUrl.setCheckDigest(null);
			crawlUrl.setErrorTimes(0);
			crawlUrl.setStatus(status);
			// 状态为-44时标记为无效URL
			if (crawlUrl.getStatus() == -44) {
				crawlUrl.setIsInvalid(true);
			} else {
				crawlUrl.setIsInvalid(false);
			}
			crawlUrl.setUpdateDate(new Date());
			session.commit();
		} finally {
			if (session.isActive()) {
				session.rollback();
			}
			session.close();
		}
		return crawlUrl;
	}

	@Override
	public Crawler_CrawlUrlTable updateUrl(Crawler_CrawlUrlTable crawlUrl) {
		ConfigSource config = context.getConfigSource();
		// 此时状态不变
		// 变更日期改为更新日期
		crawlUrl.setUpdateDate(new Date());
		// Only the update date changes here; all other fields are saved as the caller set them.
		config.update(crawlUrl);
		return crawlUrl;
	}

	@Override
	public List<Crawler_CrawlUrlTable> listUrls(final Long siteId,
			final String url, final String status, Integer offset,
			Integer limit) {
		// Works in two steps: ids are selected in the range offset to offset+limit, then the full
		// records are loaded by id. For example, offset 20 and limit 10 ask for the range 20 to
		// 30, newest first.
		StringBuilder query = new StringBuilder();
		query.append("select id from ").append(
				Crawler_CrawlUrlTable.class.getName());
		String prefix = " where ";
		if (StringUtils.isNotEmpty(url)) {
			// 根据URL得到FNV1-64哈希值
			long urlHash = hashUrl(url);
			// Filtering by URL uses the hash plus the url parameter, and the URL is not escaped
			// here.
			query.append(prefix).append(" urlHash==").append(urlHash);
			prefix = " & ";
		}

		query.append(prefix).append(" siteId==").append(siteId);

		if (StringUtils.isNotEmpty(status)) {
			query.append(" & status==").append(status);
		}
		List<Object> params = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(url)) {
			query.append(" & url==urlParam parameters String urlParam");
			params.add(url);
		}
		query.append(" order by createDate desc");

		ConfigSource config = context.getConfigSource();
		List<Long> uniqueIds = null;
		// params is empty when no URL filter was given, so the query then runs without parameters.
		if (params == null || params.isEmpty()) {
			uniqueIds = config.queryRange(query.toString(), offset, offset
					+ limit);
		} else {
			uniqueIds = config.queryRange(query.toString(), offset,
					offset + limit, params.toArray());
		}

		if (uniqueIds == null || uniqueIds.isEmpty()) {
			// An empty page returns null, not an empty list.
			return null;
		} else {
			query = new StringBuilder();
			query.append("select from ").append(
					Crawler_CrawlUrlTable.class.getName());
			query.append(" where :p.contains(id)");
			query.append(" order by createDate desc");

			return config.query(query.toString(), uniqueIds);
		}
	}

	@Override
	public int countUrls(final Long siteId, final String url, String status) {
		// The URL is trimmed and escaped before hashing, so a raw URL counts the same record that
		// saveUrl stored.
		String escapedUrl = url.trim();
		escapedUrl = UrlEscapers.urlFragmentEscaper().escape(escapedUrl);

		StringBuilder query = new StringBuilder();
		query.append("select from ").append(
				Crawler_CrawlUrlTable.class.getName());
		String prefix = " where ";
		if (StringUtils.isNotEmpty(escapedUrl)) {
			// 根据URL得到FNV1-64哈希值
			long urlHash = hashUrl(escapedUrl);
			query.append(prefix).append(" urlHash==").append(urlHash);
			prefix = " & ";
		}

		query.append(prefix).append(" siteId==").append(siteId);

		if (StringUtils.isNotEmpty(status)) {
			query.append(" & status==").append(status);
		}
		List<Object> params = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(escapedUrl)) {
			query.append(" & url==urlParam parameters String urlParam");
			params.add(escapedUrl);
		}

		// With an empty URL only the site and optional status filter the count.
		return context.getConfigSource().count(query.toString(),
				params.toArray());
	}

	@Override
	public List<Crawler_CrawlUrlTable> listPendingUrls(final Long siteId,
			final int offset, final int limit) {
		// Pages through records that are not flagged invalid, oldest first, whatever their status,
		// again loading ids first and then the records.
		ConfigSource config = context.getConfigSource();
		StringBuilder query = new StringBuilder();
		query.append("select id from ").append(
				Crawler_CrawlUrlTable.class.getName());
		query.append(" where siteId==").append(siteId)
				.append(" & isInvalid==false");
		query.append(" order by createDate asc");
		List<Long> uniqueIds = config.queryRange(query.toString(), offset, offset + limit);

		if (uniqueIds == null || uniqueIds.isEmpty()) {
			return null;
		} else {
			query = new StringBuilder();
			query.append("select from ").append(
					Crawler_CrawlUrlTable.class.getName());
			query.append(" where :p.contains(id)");
			query.append(" order by createDate asc");

			return config.query(query.toString(), uniqueIds);
		}
	}
}
