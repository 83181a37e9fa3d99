/*
 * Declares the crawler's shared context, one object that adds to DaoContext the queues, services,
 * stores, policies and settings that crawl components reach for, mostly as getter and setter
 * pairs. SiteAutoCrawlTask shows the read path: it takes the site service, the crawl log API, the
 * rule service and the site repository from here in turn. Several members have only a getter, such
 * as the backup queue, the fetch plugin, the lock manager and the metrics.
 */
package app.backup;

import com.soso.plugin.UrlFetchPlugin;

import java.net.Proxy;
import java.util.Map;

/**
 * 采集上下文，提供各组件的存取方法。
 */
public interface CrawlerContext extends DaoContext {

	/**
	 * The main crawl queue can be set here, but the backup queue on the next line has no setter;
	 * the fallback queue declared further down has both.
	 */
	CrawlQueue getQueue();
	void setQueue(CrawlQueue queue);
	CrawlQueue getBackupQueue();

	/**
	 * Four int settings that can only be read through this interface, since nothing here changes
	 * them.
	 */
	int getThreadCount();
	int getRetryCount();
	int getBatchSize();
	int getMaxQueueSize();

	/**
	 * Only a setter is declared for the enabled flag, so code holding this interface can switch it
	 * but cannot read it back.
	 */
	void setEnabled(boolean enabled);

	/**
	 * Takes one config source and two cache instances in a single call; a single CacheApi is also
	 * reachable on its own through getCacheApi and setCacheApi.
	 */
	void registerComponents(ConfigSource source, CacheApi first, CacheApi second);

	SiteStore getSiteStore();
	void setSiteStore(SiteStore store);

	RuleEngine getRuleEngine();
	void setRuleEngine(RuleEngine engine);

	BackupApi getBackupApi();
	void setBackupApi(BackupApi api);

	/**
	 * SiteAutoCrawlTask calls checkRules on this service with a site and a null second argument,
	 * and it skips queueing when the result holds no rules.
	 */
	RuleService getRuleService();
	void setRuleService(RuleService service);

	TaskRegistry getTaskRegistry();
	void setTaskRegistry(TaskRegistry registry);

	CrawlUrlApi getCrawlStarter();
	void setCrawlStarter(CrawlUrlApi starter);

	/**
	 * SiteAutoCrawlTask hands a site to queueSiteCrawl on this repository as its last step, once
	 * every check has passed.
	 */
	SiteRepository getSiteRepository();
	void setSiteRepository(SiteRepository siteRepository);

	SchedulerConfig getSchedulerConfig();
	void setSchedulerConfig(SchedulerConfig config);

	TaskStore getTaskStore();
	void setTaskStore(TaskStore taskStore);

	RetryQueue getRetryQueue();
	void setRetryQueue(RetryQueue retryQueue);

	/**
	 * SiteAutoCrawlTask looks sites up through findById here and treats a null result as an
	 * unknown id.
	 */
	SiteService getSiteService();
	void setSiteService(SiteService siteService);

	FilterChain getFilterChain();
	void setFilterChain(FilterChain chain);

	SiteKeyStore getSiteKeyStore();
	void setSiteKeyStore(SiteKeyStore keyStore);

	AuditLog getAuditLog();
	void setAuditLog(AuditLog auditLog);

	ManagerRegistry getRegistry();
	void setRegistry(ManagerRegistry registry);

	/**
	 * The crawler DAO; the crawl log API below is a CrawlLogApi, which SiteAutoCrawlTask uses to
	 * count queued tasks.
	 */
	CrawlerDao getCrawlerDao();
	void setCrawlerDao(CrawlerDao crawlerDao);

	ErrorLog getErrorLog();
	void setErrorLog(ErrorLog errorLog);

	CrawlQueue getFallbackQueue();
	void setFallbackQueue(CrawlQueue fallbackQueue);

	StatsCollector getStatsCollector();
	void setStatsCollector(StatsCollector statsCollector);

	ScheduleDao getScheduleDao();
	void setScheduleDao(ScheduleDao scheduleDao);

	WorkerPool getWorkerPool();
	void setWorkerPool(WorkerPool workerPool);

	HashStore getHashStore();
	void setHashStore(HashStore hashStore);

	ContentFilter getContentFilter();
	void setContentFilter(ContentFilter contentFilter);

	LimiterService getLimiter();
	void setLimiter(LimiterService limiter);

	PageStore getPageStore();
	void setPageStore(PageStore pageStore);

	SessionStore getSessionStore();
	void setSessionStore(SessionStore sessionStore);

	/**
	 * SiteAutoCrawlTask calls countUnfinishedTasks on this API with a site id and a task name to
	 * enforce the site's queue limit.
	 */
	CrawlLogApi getCrawlLogApi();
	void setCrawlLogApi(CrawlLogApi crawlLogApi);

	ResponseParser getResponseParser();
	void setResponseParser(ResponseParser responseParser);

	/**
	 * Per-site records are fetched and removed by the same Long site id.
	 */
	SiteRecord getSiteRecord(Long siteId);
	void removeSiteRecord(Long siteId);

	LinkExtractor getLinkExtractor();
	void setLinkExtractor(LinkExtractor linkExtractor);

	DeployTableService getDeployTableService();
	void setDeployTableService(DeployTableService deployTableService);

	RetryPolicy getRetryPolicy();
	void setRetryPolicy(RetryPolicy retryPolicy);

	RetryTracker getRetryTracker();
	void setRetryTracker(RetryTracker retryTracker);

	RetryBackoff getRetryBackoff();
	void setRetryBackoff(RetryBackoff retryBackoff);

	DedupPolicy getDedupPolicy();
	void setDedupPolicy(DedupPolicy dedupPolicy);

	DedupFilter getDedupFilter();
	void setDedupFilter(DedupFilter dedupFilter);

	CharsetPolicy getCharsetPolicy();
	void setCharsetPolicy(CharsetPolicy charsetPolicy);

	/**
	 * The URL fetch plugin comes wrapped in a PluginHolder and has no setter.
	 */
	PluginHolder<UrlFetchPlugin> getFetchPlugin();

	EncodingDetector getEncodingDetector();
	void setEncodingDetector(EncodingDetector encodingDetector);

	HeaderPolicy getHeaderPolicy();
	void setHeaderPolicy(HeaderPolicy headerPolicy);

	UrlNormalizer getUrlNormalizer();
	void setUrlNormalizer(UrlNormalizer urlNormalizer);

	FallbackConfig getFallbackConfig();
	void setFallbackConfig(FallbackConfig fallbackConfig);

	LockManager getLockManager();

	DownloadQueue getDownloadQueue();

	StatusTracker getStatusTracker();
	void setStatusTracker(StatusTracker tracker);

	String getStatusLabel();
	void setStatusLabel(String statusLabel);

	/**
	 * This is a java.net.Proxy, so Proxy.NO_PROXY can stand for a direct connection; a proxy pool
	 * and a backup pool are offered separately below.
	 */
	Proxy getProxy();
	void setProxy(Proxy proxy);

	void reset();

	DepthLimit getDepthLimit();
	void setDepthLimit(DepthLimit depthLimit);

	QueueIndex getQueueIndex();
	void setQueueIndex(QueueIndex queueIndex);

	WhiteList getWhitelist();
	void setWhitelist(WhiteList whitelist);

	BlackList getBlacklist();
	void setBlacklist(BlackList blacklist);

	OutputSink getOutputSink();
	void setOutputSink(OutputSink outputSink);

	ReportSink getReportSink();
	void setReportSink(ReportSink reportSink);

	SeedList getSeedList();
	void setSeedList(SeedList seedList);

	SeedUrl getSeedUrl();
	void setSeedUrl(SeedUrl seedUrl);

	StartUrl getStartUrl();
	void setStartUrl(StartUrl startUrl);

	CrawlMode getCrawlMode();
	void setCrawlMode(CrawlMode crawlMode);

	CrawlerKey getCrawlerKey();
	void setCrawlerKey(CrawlerKey crawlerKey);

	SiteKey getSiteKey();
	void setSiteKey(SiteKey siteKey);

	LoginState getLoginState();
	void setLoginState(LoginState loginState);

	ComponentList<PageHandler> getPageHandlers();
	void setPageHandlers(ComponentList<PageHandler> pageHandlers);

	ComponentList<DataHandler> getDataHandlers();
	void setDataHandlers(ComponentList<DataHandler> dataHandlers);

	AlertLevel getAlertLevel();
	void setAlertLevel(AlertLevel alertLevel);

	ProxyPool getProxyPool();
	void setProxyPool(ProxyPool proxyPool);

	ProxyPool getBackupProxyPool();
	void setBackupProxyPool(ProxyPool backupProxyPool);

	CacheApi getCacheApi();
	void setCacheApi(CacheApi cacheApi);

	DnsCache getDnsCache();
	void setDnsCache(DnsCache dnsCache);

	CrawlMetrics getMetrics();

	CrawlDataService getCrawlDataService();
	void setCrawlDataService(CrawlDataService crawlDataService);

	/**
	 * Looks up the queue for one site; evictQueue and removeSite take the same site id.
	 */
	CrawlQueue findQueueBySite(Long siteId);

	/**
	 * Takes the same site id as findQueueBySite; it and removeSite return nothing, so callers get
	 * no sign of whether the id was known.
	 */
	void evictQueue(Long siteId);

	void removeSite(Long siteId);

	/**
	 * The site queue, the user agent and the frontier have getters only.
	 */
	SiteQueue getSiteQueue();

	String getUserAgent();

	Frontier getFrontier();

	SessionManager getSessionManager();
	void setSessionManager(SessionManager sessionManager);
}
