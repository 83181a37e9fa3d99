package app.backup;

import com.soso.crawler.bean.RuleEntry;

import java.net.CookieManager;
import java.util.List;

/**
 * 一次页面抓取任务（CRAWL_DATA消息的内容）。
 */
public class SiteType {

	private final String domain;
	private final String title;
	private final Long taskId;
	private final String url;
	private final String urls;
	private final String proxy;
	private final Integer depth;
	private final Long parentId;
	private final Integer priority;
	private final Integer countTimes;
	private final Integer execTimes;
	private final int srvMode;
	private final String srvSession;
	private final List<List<RuleEntry>> params;
	private final boolean withErrors;
	private final String httpMethod;
	private final boolean headers;
	private final int delay;
	private final int countRows;
	private final int fetchTimes;
	private Long siteId;
	private String key;
	private String remoteUrl;
	private String cacheMd5Digest;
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
		this.domain = readInfoUrl;
		this.title = readInfoDigest;
		this.taskId = originalUrlId;
		this.url = originalUrl;
		this.urls = crawlUrl;
		this.proxy = logSeq;
		this.depth = pageTimes;
		this.parentId = crawlDataLogId;
		this.priority = startPosition;
		this.countTimes = pathPosition;
		this.execTimes = exceptionTimes;
		this.srvMode = spiderDepth;
		this.srvSession = crawlCacheKey;
		this.params = pages;
		this.withErrors = isFirstReturn;
		this.httpMethod = spiderKey;
		this.headers = isShareUrl;
		this.delay = delay;
		this.countRows = countRows;
		this.fetchTimes = fetchTimes;
	}

	public String getDomain() {
		return domain;
	}

	public String getTitle() {
		return title;
	}

	public Long getTaskId() {
		return taskId;
	}

	public String getUrl() {
		return url;
	}

	public String getUrls() {
		return urls;
	}

	public String getProxy() {
		return proxy;
	}

	public Integer getDepth() {
		return depth;
	}

	public Long getParentId() {
		return parentId;
	}

	public Integer getPriority() {
		return priority;
	}

	public Integer getCountTimes() {
		return countTimes;
	}

	public Integer getExecTimes() {
		return execTimes;
	}

	public int getSrvMode() {
		return srvMode;
	}

	public String getSrvSession() {
		return srvSession;
	}

	public List<List<RuleEntry>> getParams() {
		return params;
	}

	public boolean isWithErrors() {
		return withErrors;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public boolean getHeaders() {
		return headers;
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
