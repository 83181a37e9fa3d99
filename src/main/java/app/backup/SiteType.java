/*
 * Carrier for one page-fetch job. The final fields fix which page is fetched and its place in the
 * crawl: its parent page, depth, log and position. siteId, key, remoteUrl, the cache digest and
 * the session handle are mutable and are filled in after construction through setters. Nothing is
 * validated or copied, so nulls and shared lists pass straight through to the getters.
 */
package app.backup;

import com.soso.crawler.bean.RuleEntry;

import java.net.CookieManager;
import java.util.List;

/**
 * 一次页面抓取任务（CRAWL_DATA消息的内容）。
 */
public class SiteType {

	private final String readInfoUrl;
	private final String readInfoDigest;
	private final Long originalUrlId;
	private final String originalUrl;
	private final String crawlUrl;
	private final String logSeq;
	/**
	 * May be null, since the parameter is an Integer.
	 */
	private final Integer pageTimes;
	private final Long crawlDataLogId;
	private final Integer startPosition;
	private final Integer pathPosition;
	/**
	 * Boxed from an int parameter, so getExceptionTimes never returns null.
	 */
	private final Integer exceptionTimes;
	private final int spiderDepth;
	private final String crawlCacheKey;
	/**
	 * Kept by reference, not copied, so later changes the caller makes to the lists show through
	 * getPages.
	 */
	private final List<List<RuleEntry>> pages;
	private final boolean isFirstReturn;
	private final String spiderKey;
	private final boolean isShareUrl;
	private final int delay;
	private final int countRows;
	private final int fetchTimes;
	/**
	 * Unlike the fields above, this field and those below are mutable and stay null until their
	 * setters are called.
	 */
	private Long siteId;
	private String key;
	private String remoteUrl;
	private String cacheMd5Digest;
	/**
	 * Null until setSessionHandle is called.
	 */
	private CookieManager sessionHandle;

	/**
	 * @param readInfoUrl 上级页面URL
	 * @param readInfoDigest 上级页面摘要
	 * @param originalUrlId 爬网址ID
	 * @param originalUrl 原始URL
	 * @param crawlUrl 抓取URL
	 * @param logSeq 日志序号
	 * @param pageTimes 页数
	 * @param isNextLink 是否下一页链接
	 * @param crawlDataLogId 爬取日志ID
	 * @param startPosition 开始位置
	 * @param pathPosition 路径位置
	 * @param exceptionTimes 已失败次数
	 * @param spiderDepth 深度，0为入口请求
	 * @param crawlCacheKey 缓存键
	 * @param pages 已提取的数据
	 * @param isFirstReturn 首次返回
	 * @param spiderKey 爬虫键
	 * @param retryTimes 重试次数
	 * @param isShareUrl 是否共享URL
	 * @param delay 延时（秒）
	 * @param countRows 行数
	 * @param fetchTimes 抓取次数
	 */
	public SiteType(String readInfoUrl, String readInfoDigest,
			Long originalUrlId, String originalUrl, String crawlUrl,
			String logSeq, Integer pageTimes, boolean isNextLink,
			Long crawlDataLogId, Integer startPosition, Integer pathPosition,
			int exceptionTimes, int spiderDepth, String crawlCacheKey,
			List<List<RuleEntry>> pages, boolean isFirstReturn,
			String spiderKey, int retryTimes, boolean isShareUrl, int delay,
			int countRows, int fetchTimes) {
		// Values are assigned as given, with no checks, so a null URL or key is only noticed by
		// whoever reads it.
		this.readInfoUrl = readInfoUrl;
		this.readInfoDigest = readInfoDigest;
		this.originalUrlId = originalUrlId;
		this.originalUrl = originalUrl;
		this.crawlUrl = crawlUrl;
		this.logSeq = logSeq;
		this.pageTimes = pageTimes;
		this.crawlDataLogId = crawlDataLogId;
		this.startPosition = startPosition;
		this.pathPosition = pathPosition;
		this.exceptionTimes = exceptionTimes;
		this.spiderDepth = spiderDepth;
		this.crawlCacheKey = crawlCacheKey;
		this.pages = pages;
		this.isFirstReturn = isFirstReturn;
		this.spiderKey = spiderKey;
		this.isShareUrl = isShareUrl;
		this.delay = delay;
		this.countRows = countRows;
		this.fetchTimes = fetchTimes;
	}

	public String getReadInfoUrl() {
		return readInfoUrl;
	}

	public String getReadInfoDigest() {
		return readInfoDigest;
	}

	public Long getOriginalUrlId() {
		return originalUrlId;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public String getCrawlUrl() {
		return crawlUrl;
	}

	public String getLogSeq() {
		return logSeq;
	}

	public Integer getPageTimes() {
		return pageTimes;
	}

	public Long getCrawlDataLogId() {
		return crawlDataLogId;
	}

	public Integer getStartPosition() {
		return startPosition;
	}

	public Integer getPathPosition() {
		return pathPosition;
	}

	public Integer getExceptionTimes() {
		return exceptionTimes;
	}

	public int getSpiderDepth() {
		return spiderDepth;
	}

	public String getCrawlCacheKey() {
		return crawlCacheKey;
	}

	public List<List<RuleEntry>> getPages() {
		return pages;
	}

	public boolean isFirstReturn() {
		return isFirstReturn;
	}

	public String getSpiderKey() {
		return spiderKey;
	}

	public boolean isShareUrl() {
		return isShareUrl;
	}

	public int getDelay() {
		return delay;
	}

	public int getCountRows() {
		return countRows;
	}

	public int getFetchTimes() {
		return fetchTimes;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setCacheMd5Digest(String cacheMd5Digest) {
		this.cacheMd5Digest = cacheMd5Digest;
	}

	public CookieManager getSessionHandle() {
		return sessionHandle;
	}

	public void setSessionHandle(CookieManager sessionHandle) {
		this.sessionHandle = sessionHandle;
	}
}
