/*
 * Acts as the crawler's shared context: one object holds a reference to each component and passes
 * itself to their constructors, so components reach one another through its getters.
 * registerComponents builds a fixed subset in sequence, wiring in the two caches, the settings
 * singleton and one counter store used in several roles. The other components stay null until a
 * caller sets them. Two concurrent maps hold per-site queues and records, which can be looked up,
 * evicted one site at a time or cleared together by reset. The component fields are plain,
 * non-volatile references with no locking.
 */
package app.backup;

import com.soso.plugin.UrlFetchPlugin;

import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the crawler's components; registerComponents creates the ones the services read.
 */
public abstract class BaseComponent implements CrawlerContext {

	private CrawlQueue backupQueue;
	private SiteStore siteStore;
	/**
	 * ruleEngine and most of the fields below that registerComponents does not create stay null
	 * until their setter is called, so their getters return null before that.
	 */
	private RuleEngine ruleEngine;
	private BackupApi backupApi;
	private RuleService ruleService;
	private TaskRegistry taskRegistry;
	/**
	 * After registerComponents this holds the same CrawlUrlManager as crawlUrlApi; setCrawlStarter
	 * can later swap this role alone and leave getCrawlUrlApi unchanged.
	 */
	private CrawlUrlApi crawlStarter;
	private SiteRepository siteRepository;
	private SchedulerConfig schedulerConfig;
	/**
	 * registerComponents does not create this, yet getCacheStore reads through it, so setTaskStore
	 * must be called before any getCacheStore call.
	 */
	private TaskStore taskStore;
	private RetryQueue retryQueue;
	private SiteService siteService;
	private FilterChain filterChain;
	private SiteKeyStore siteKeyStore;
	private AuditLog auditLog;
	private ManagerRegistry registry;
	private CrawlerDao crawlerDao;
	private ErrorLog errorLog;
	private CrawlQueue fallbackQueue;
	private StatsCollector statsCollector;
	private ScheduleDao scheduleDao;
	private WorkerPool workerPool;
	private HashStore hashStore;
	private ContentFilter contentFilter;
	private LimiterService limiter;
	private SessionStore sessionStore;
	private CrawlLogApi crawlLogApi;
	private ResponseParser responseParser;
	private LinkExtractor linkExtractor;
	private DeployTableService deployTableService;
	private RetryPolicy retryPolicy;
	private RetryTracker retryTracker;
	private DedupPolicy dedupPolicy;
	private DedupFilter dedupFilter;
	private CharsetPolicy charsetPolicy;
	private PluginHolder<UrlFetchPlugin> fetchPlugin;
	private EncodingDetector encodingDetector;
	private HeaderPolicy headerPolicy;
	private UrlNormalizer urlNormalizer;
	private FallbackConfig fallbackConfig;
	private LockManager lockManager;
	private DownloadQueue downloadQueue;
	private StatusTracker statusTracker;
	private String statusLabel;
	private Proxy proxy;
	private DepthLimit depthLimit;
	private QueueIndex queueIndex;
	private WhiteList whitelist;
	private BlackList blacklist;
	private OutputSink outputSink;
	private ReportSink reportSink;
	private SeedList seedList;
	private SeedUrl seedUrl;
	private StartUrl startUrl;
	private CrawlMode crawlMode;
	private CrawlerKey crawlerKey;
	private SiteKey siteKey;
	private LoginState loginState;
	private ComponentList<PageHandler> pageHandlers;
	private ComponentList<DataHandler> dataHandlers;
	private AlertLevel alertLevel;
	private ProxyPool proxyPool;
	private ProxyPool backupProxyPool;
	private CacheApi cacheApi;
	private DnsCache dnsCache;
	private CrawlDataService crawlDataService;
	private Frontier frontier;
	private SessionManager sessionManager;
	/**
	 * Starts true; only setEnabled changes it.
	 */
	private boolean enabled = true;
	/**
	 * Neither this nor maxQueueSize has a setter, so getBatchSize always returns 100 and
	 * getMaxQueueSize always returns 1000.
	 */
	private int batchSize = 100;
	private int maxQueueSize = 1000;
	/**
	 * Null until setUserAgentString is called; getUserAgent reads it back.
	 */
	private String userAgent;
	private CrawlQueue queue;
	private CrawlMetrics metrics;
	private SiteQueue siteQueue;
	/**
	 * One StatCounterStore in four roles. getUrlCounter and getRemoteCounter return this field,
	 * while getPageStore and getRetryBackoff read their own fields. Those start as this same
	 * object but can be replaced through their setters.
	 */
	private StatCounterStore counters;
	private PageStore pageStore;
	private RetryBackoff retryBackoff;
	private ConfigSource configSource;
	private DataManager dataManager;
	/**
	 * Has no setter; only registerComponents assigns it, to the same object it passes to
	 * setCrawlStarter.
	 */
	private CrawlUrlApi crawlUrlApi;
	private DeployConfigService deployConfigService;
	private QueueXmlLoader queueXmlLoader;
	private SiteStats siteStats;
	private FinderFactory finderFactory;
	private HandlerContext handlerContext;
	private CookieJar cookieJar;
	private ResourceCache cache;
	private AjaxHandler ajaxHandler;
	private SpiderManager spiderManager;
	private FailureStore failureStore;
	private LogService logService;
	private JobScheduler scheduler;
	private LocalService primaryService;
	private LocalService secondaryService;
	/**
	 * ConcurrentHashMap lets several threads look up and remove entries without locking. It
	 * rejects null keys, so a null site id throws NullPointerException in the lookup and removal
	 * methods.
	 */
	private final Map<Long, CrawlQueue> siteQueues = new ConcurrentHashMap<Long, CrawlQueue>();
	private final Map<Long, SiteRecord> siteRecords = new ConcurrentHashMap<Long, SiteRecord>();

	/**
	 * Builds nothing; the components exist only after registerComponents runs.
	 */
	public BaseComponent() {
	}

	/**
	 * Keeps the config source, takes the first cache as the shared cache and the second (in
	 * memory) for the task-queue API, and creates the components in the order they read each other.
	 */
	public void registerComponents(ConfigSource config, CacheApi first, CacheApi second) {
		// Each call replaces every component it creates. The per-site maps, and fields it doesn't
		// touch such as proxy and user agent, keep their values.
		this.configSource = config;
		// Set before any component is constructed, so constructors that read getCacheApi through
		// this context get the shared cache.
		setCacheApi(first);
		// getFileDao goes through this registry, so it works only from this point on.
		setRegistry(ManagerRegistry.getInstance(this));
		setDnsCache(new DnsCache());
		setLoginState(new LoginState(this));
		counters = new StatCounterStore(this);
		setPageStore(counters);
		setRetryBackoff(counters);
		// The metrics and the site key read the AppSettings singleton, whose file was loaded once
		// when that class initialized.
		metrics = new CrawlMetrics(AppSettings.getInstance());
		// getString returns null when the file lacks system.env.web.service.url, and the SiteKey
		// is then built with null.
		setSiteKey(new SiteKey(AppSettings.getInstance().getString("system.env.web.service.url")));

		// Components built from here get this context. A constructor that reads another component
		// sees it only if that component was set on an earlier line, so reordering these lines can
		// hand it null.
		setCrawlLogApi(new CrawlLogManager(this));
		crawlUrlApi = new CrawlUrlManager(this);
		setCrawlStarter(crawlUrlApi);
		setSiteRepository(new SiteCrawlHandler(this));
		setBackupApi(new BackupService(this));
		// CrawlSiteStore, like HandlerContext further down, is built without the context.
		setSiteStore(new CrawlSiteStore());

		// By this line the log API, URL API, site repository, backup API and site store are set,
		// so later constructors that read them through this context get non-null values.
		setSiteService(new SiteService(this));
		siteStats = new SiteStats(this);
		spiderManager = new SpiderManager(this);
		failureStore = new FailureStore(this);
		ajaxHandler = new AjaxHandler(this);
		setSessionManager(new SessionManager(this));
		// The main CrawlQueue. It is separate from the per-site queues in siteQueues and from the
		// backup and fallback queues, which registerComponents leaves unset.
		setQueue(new CrawlQueue(this));
		setFilterChain(new FilterChain(this));
		setLimiter(new LimiterService(this));
		finderFactory = new FinderFactory(this);
		setRuleService(new RuleService(this));
		deployConfigService = new DeployConfigService(this);
		setDeployTableService(new DeployTableService(this));
		setCrawlDataService(new CrawlDataService(this));
		setFallbackConfig(new FallbackConfig(this));
		setScheduleDao(new ScheduleDao(this));
		dataManager = new DataManager(this);
		setSessionStore(new SessionStore(this));
		// The only component here given the second cache; it gets no reference to this context.
		cookieJar = new CookieJar(second);
		cache = new ResourceCache(this);
		handlerContext = new HandlerContext();
		// Two LocalService instances that differ only by the names "primary" and "secondary".
		primaryService = new LocalService("primary");
		secondaryService = new LocalService("secondary");
		siteQueue = new SiteQueue(this);
		// first must not be null because its class name is logged here; a null first throws
		// NullPointerException only after every component above has been assigned.
		AppLogger.info("Components registered, shared cache: " + first.getClass().getSimpleName() + ".");
	}

	public ConfigSource getConfigSource() {
		return configSource;
	}

	/**
	 * Not a field: each call returns PersistenceFactory's shared instance.
	 */
	public PersistenceFactory getDatabase() {
		return PersistenceFactory.getInstance();
	}

	/**
	 * Reads through the registry, so it throws NullPointerException until registerComponents has
	 * set the registry.
	 */
	public FileDao getFileDao() {
		return getRegistry().getFileDao();
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public CrawlUrlApi getCrawlUrlApi() {
		return crawlUrlApi;
	}

	public DeployConfigService getDeployConfigService() {
		return deployConfigService;
	}

	public UrlCounter getUrlCounter() {
		return counters;
	}

	public StatCounterStore getRemoteCounter() {
		return counters;
	}

	public PageStore getPageStore() {
		return pageStore;
	}

	public void setPageStore(PageStore pageStore) {
		this.pageStore = pageStore;
	}

	public RetryBackoff getRetryBackoff() {
		return retryBackoff;
	}

	public void setRetryBackoff(RetryBackoff retryBackoff) {
		this.retryBackoff = retryBackoff;
	}

	public CrawlMetrics getMetrics() {
		return metrics;
	}

	/**
	 * Walks from the task store to its pending queue and then to that queue's store; with no task
	 * store set, this throws NullPointerException.
	 */
	public CacheStore getCacheStore() {
		return getTaskStore().getPendingQueue().getStore();
	}

	public void setQueueXmlLoader(QueueXmlLoader loader) {
		this.queueXmlLoader = loader;
	}

	public SiteStats getSiteStats() {
		return siteStats;
	}

	public FinderFactory getFinderFactory() {
		return finderFactory;
	}

	public HandlerContext getHandlerContext() {
		return handlerContext;
	}

	public CookieJar getCookieJar() {
		return cookieJar;
	}

	public ResourceCache getCache() {
		return cache;
	}

	public AjaxHandler getAjaxHandler() {
		return ajaxHandler;
	}

	public SpiderManager getSpiderManager() {
		return spiderManager;
	}

	public FailureStore getFailureStore() {
		return failureStore;
	}

	public LogService getLogService() {
		return logService;
	}

	public void setLogService(LogService logService) {
		this.logService = logService;
	}

	public JobScheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(JobScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public LocalService getPrimaryService() {
		return primaryService;
	}

	public LocalService getSecondaryService() {
		return secondaryService;
	}

	public SiteQueue getSiteQueue() {
		return siteQueue;
	}

	public CrawlQueue getQueue() {
		return queue;
	}

	public void setQueue(CrawlQueue queue) {
		this.queue = queue;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgentString(String userAgent) {
		this.userAgent = userAgent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean hasMoreUrls() {
		return isCancelled();
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	/**
	 * Returns null when the site has no record.
	 */
	public SiteRecord getSiteRecord(Long siteId) {
		return siteRecords.get(siteId);
	}

	public void removeSiteRecord(Long siteId) {
		siteRecords.remove(siteId);
	}

	public CrawlQueue findQueueBySite(Long siteId) {
		return siteQueues.get(siteId);
	}

	/**
	 * Drops only the site's queue; unlike removeSite, it leaves the record in place.
	 */
	public void evictQueue(Long siteId) {
		siteQueues.remove(siteId);
	}

	/**
	 * The two removals are separate steps, so a concurrent reader can see the queue gone while the
	 * record is still present.
	 */
	public void removeSite(Long siteId) {
		siteQueues.remove(siteId);
		siteRecords.remove(siteId);
	}

	/**
	 * Clears the per-site maps only; components, proxy and user agent stay.
	 */
	public void reset() {
		// Queues are cleared before records, each map on its own, so a concurrent reader may
		// briefly see no queues while records remain.
		siteQueues.clear();
		siteRecords.clear();
	}

	public CrawlQueue getBackupQueue() {
		return backupQueue;
	}

	public SiteStore getSiteStore() {
		return siteStore;
	}

	public void setSiteStore(SiteStore siteStore) {
		this.siteStore = siteStore;
	}

	public RuleEngine getRuleEngine() {
		return ruleEngine;
	}

	public void setRuleEngine(RuleEngine ruleEngine) {
		this.ruleEngine = ruleEngine;
	}

	public BackupApi getBackupApi() {
		return backupApi;
	}

	public void setBackupApi(BackupApi backupApi) {
		this.backupApi = backupApi;
	}

	public RuleService getRuleService() {
		return ruleService;
	}

	public void setRuleService(RuleService ruleService) {
		this.ruleService = ruleService;
	}

	public TaskRegistry getTaskRegistry() {
		return taskRegistry;
	}

	public void setTaskRegistry(TaskRegistry taskRegistry) {
		this.taskRegistry = taskRegistry;
	}

	public CrawlUrlApi getCrawlStarter() {
		return crawlStarter;
	}

	public void setCrawlStarter(CrawlUrlApi crawlStarter) {
		this.crawlStarter = crawlStarter;
	}

	public SiteRepository getSiteRepository() {
		return siteRepository;
	}

	public void setSiteRepository(SiteRepository siteRepository) {
		this.siteRepository = siteRepository;
	}

	public SchedulerConfig getSchedulerConfig() {
		return schedulerConfig;
	}

	public void setSchedulerConfig(SchedulerConfig schedulerConfig) {
		this.schedulerConfig = schedulerConfig;
	}

	public TaskStore getTaskStore() {
		return taskStore;
	}

	public void setTaskStore(TaskStore taskStore) {
		this.taskStore = taskStore;
	}

	public RetryQueue getRetryQueue() {
		return retryQueue;
	}

	public void setRetryQueue(RetryQueue retryQueue) {
		this.retryQueue = retryQueue;
	}

	public SiteService getSiteService() {
		return siteService;
	}

	public void setSiteService(SiteService siteService) {
		this.siteService = siteService;
	}

	public FilterChain getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}

	public SiteKeyStore getSiteKeyStore() {
		return siteKeyStore;
	}

	public void setSiteKeyStore(SiteKeyStore siteKeyStore) {
		this.siteKeyStore = siteKeyStore;
	}

	public AuditLog getAuditLog() {
		return auditLog;
	}

	public void setAuditLog(AuditLog auditLog) {
		this.auditLog = auditLog;
	}

	public ManagerRegistry getRegistry() {
		return registry;
	}

	public void setRegistry(ManagerRegistry registry) {
		this.registry = registry;
	}

	public CrawlerDao getCrawlerDao() {
		return crawlerDao;
	}

	public void setCrawlerDao(CrawlerDao crawlerDao) {
		this.crawlerDao = crawlerDao;
	}

	public ErrorLog getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(ErrorLog errorLog) {
		this.errorLog = errorLog;
	}

	public CrawlQueue getFallbackQueue() {
		return fallbackQueue;
	}

	public void setFallbackQueue(CrawlQueue fallbackQueue) {
		this.fallbackQueue = fallbackQueue;
	}

	public StatsCollector getStatsCollector() {
		return statsCollector;
	}

	public void setStatsCollector(StatsCollector statsCollector) {
		this.statsCollector = statsCollector;
	}

	public ScheduleDao getScheduleDao() {
		return scheduleDao;
	}

	public void setScheduleDao(ScheduleDao scheduleDao) {
		this.scheduleDao = scheduleDao;
	}

	public WorkerPool getWorkerPool() {
		return workerPool;
	}

	public void setWorkerPool(WorkerPool workerPool) {
		this.workerPool = workerPool;
	}

	public HashStore getHashStore() {
		return hashStore;
	}

	public void setHashStore(HashStore hashStore) {
		this.hashStore = hashStore;
	}

	public ContentFilter getContentFilter() {
		return contentFilter;
	}

	public void setContentFilter(ContentFilter contentFilter) {
		this.contentFilter = contentFilter;
	}

	public LimiterService getLimiter() {
		return limiter;
	}

	public void setLimiter(LimiterService limiter) {
		this.limiter = limiter;
	}

	public SessionStore getSessionStore() {
		return sessionStore;
	}

	public void setSessionStore(SessionStore sessionStore) {
		this.sessionStore = sessionStore;
	}

	public CrawlLogApi getCrawlLogApi() {
		return crawlLogApi;
	}

	public void setCrawlLogApi(CrawlLogApi crawlLogApi) {
		this.crawlLogApi = crawlLogApi;
	}

	public ResponseParser getResponseParser() {
		return responseParser;
	}

	public void setResponseParser(ResponseParser responseParser) {
		this.responseParser = responseParser;
	}

	public LinkExtractor getLinkExtractor() {
		return linkExtractor;
	}

	public void setLinkExtractor(LinkExtractor linkExtractor) {
		this.linkExtractor = linkExtractor;
	}

	public DeployTableService getDeployTableService() {
		return deployTableService;
	}

	public void setDeployTableService(DeployTableService deployTableService) {
		this.deployTableService = deployTableService;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public RetryTracker getRetryTracker() {
		return retryTracker;
	}

	public void setRetryTracker(RetryTracker retryTracker) {
		this.retryTracker = retryTracker;
	}

	public DedupPolicy getDedupPolicy() {
		return dedupPolicy;
	}

	public void setDedupPolicy(DedupPolicy dedupPolicy) {
		this.dedupPolicy = dedupPolicy;
	}

	public DedupFilter getDedupFilter() {
		return dedupFilter;
	}

	public void setDedupFilter(DedupFilter dedupFilter) {
		this.dedupFilter = dedupFilter;
	}

	public CharsetPolicy getCharsetPolicy() {
		return charsetPolicy;
	}

	public void setCharsetPolicy(CharsetPolicy charsetPolicy) {
		this.charsetPolicy = charsetPolicy;
	}

	public PluginHolder<UrlFetchPlugin> getFetchPlugin() {
		return fetchPlugin;
	}

	public EncodingDetector getEncodingDetector() {
		return encodingDetector;
	}

	public void setEncodingDetector(EncodingDetector encodingDetector) {
		this.encodingDetector = encodingDetector;
	}

	public HeaderPolicy getHeaderPolicy() {
		return headerPolicy;
	}

	public void setHeaderPolicy(HeaderPolicy headerPolicy) {
		this.headerPolicy = headerPolicy;
	}

	public UrlNormalizer getUrlNormalizer() {
		return urlNormalizer;
	}

	public void setUrlNormalizer(UrlNormalizer urlNormalizer) {
		this.urlNormalizer = urlNormalizer;
	}

	public FallbackConfig getFallbackConfig() {
		return fallbackConfig;
	}

	public void setFallbackConfig(FallbackConfig fallbackConfig) {
		this.fallbackConfig = fallbackConfig;
	}

	public LockManager getLockManager() {
		return lockManager;
	}

	public DownloadQueue getDownloadQueue() {
		return downloadQueue;
	}

	public StatusTracker getStatusTracker() {
		return statusTracker;
	}

	public void setStatusTracker(StatusTracker statusTracker) {
		this.statusTracker = statusTracker;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	/**
	 * Null until setProxy is called; this class does not read it itself.
	 */
	public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public DepthLimit getDepthLimit() {
		return depthLimit;
	}

	public void setDepthLimit(DepthLimit depthLimit) {
		this.depthLimit = depthLimit;
	}

	public QueueIndex getQueueIndex() {
		return queueIndex;
	}

	public void setQueueIndex(QueueIndex queueIndex) {
		this.queueIndex = queueIndex;
	}

	public WhiteList getWhitelist() {
		return whitelist;
	}

	public void setWhitelist(WhiteList whitelist) {
		this.whitelist = whitelist;
	}

	public BlackList getBlacklist() {
		return blacklist;
	}

	public void setBlacklist(BlackList blacklist) {
		this.blacklist = blacklist;
	}

	public OutputSink getOutputSink() {
		return outputSink;
	}

	public void setOutputSink(OutputSink outputSink) {
		this.outputSink = outputSink;
	}

	public ReportSink getReportSink() {
		return reportSink;
	}

	public void setReportSink(ReportSink reportSink) {
		this.reportSink = reportSink;
	}

	public SeedList getSeedList() {
		return seedList;
	}

	public void setSeedList(SeedList seedList) {
		this.seedList = seedList;
	}

	public SeedUrl getSeedUrl() {
		return seedUrl;
	}

	public void setSeedUrl(SeedUrl seedUrl) {
		this.seedUrl = seedUrl;
	}

	public StartUrl getStartUrl() {
		return startUrl;
	}

	public void setStartUrl(StartUrl startUrl) {
		this.startUrl = startUrl;
	}

	public CrawlMode getCrawlMode() {
		return crawlMode;
	}

	public void setCrawlMode(CrawlMode crawlMode) {
		this.crawlMode = crawlMode;
	}

	public CrawlerKey getCrawlerKey() {
		return crawlerKey;
	}

	public void setCrawlerKey(CrawlerKey crawlerKey) {
		this.crawlerKey = crawlerKey;
	}

	public SiteKey getSiteKey() {
		return siteKey;
	}

	public void setSiteKey(SiteKey siteKey) {
		this.siteKey = siteKey;
	}

	public LoginState getLoginState() {
		return loginState;
	}

	public void setLoginState(LoginState loginState) {
		this.loginState = loginState;
	}

	/**
	 * Null until setPageHandlers is called; registerComponents builds no handler lists.
	 */
	public ComponentList<PageHandler> getPageHandlers() {
		return pageHandlers;
	}

	public void setPageHandlers(ComponentList<PageHandler> pageHandlers) {
		this.pageHandlers = pageHandlers;
	}

	public ComponentList<DataHandler> getDataHandlers() {
		return dataHandlers;
	}

	public void setDataHandlers(ComponentList<DataHandler> dataHandlers) {
		this.dataHandlers = dataHandlers;
	}

	public AlertLevel getAlertLevel() {
		return alertLevel;
	}

	public void setAlertLevel(AlertLevel alertLevel) {
		this.alertLevel = alertLevel;
	}

	public ProxyPool getProxyPool() {
		return proxyPool;
	}

	public void setProxyPool(ProxyPool proxyPool) {
		this.proxyPool = proxyPool;
	}

	public ProxyPool getBackupProxyPool() {
		return backupProxyPool;
	}

	public void setBackupProxyPool(ProxyPool backupProxyPool) {
		this.backupProxyPool = backupProxyPool;
	}

	public CacheApi getCacheApi() {
		return cacheApi;
	}

	/**
	 * Only changes what getCacheApi returns from now on; no component already built is rebuilt.
	 */
	public void setCacheApi(CacheApi cacheApi) {
		this.cacheApi = cacheApi;
	}

	public DnsCache getDnsCache() {
		return dnsCache;
	}

	public void setDnsCache(DnsCache dnsCache) {
		this.dnsCache = dnsCache;
	}

	public CrawlDataService getCrawlDataService() {
		return crawlDataService;
	}

	public void setCrawlDataService(CrawlDataService crawlDataService) {
		this.crawlDataService = crawlDataService;
	}

	public Frontier getFrontier() {
		return frontier;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
