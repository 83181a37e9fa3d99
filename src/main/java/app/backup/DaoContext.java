package app.backup;

/**
 * Members of the crawler context that the components read besides those CrawlerContext declares.
 */
public interface DaoContext {

	ConfigSource getConfigSource();

	/**
	 * The factory that opens sessions by a ConfigSource's factory id.
	 */
	PersistenceFactory getDatabase();

	DataManager getDataManager();

	FileDao getFileDao();

	CrawlUrlApi getCrawlUrlApi();

	DeployConfigService getDeployConfigService();

	UrlCounter getUrlCounter();

	StatCounterStore getRemoteCounter();

	CacheStore getCacheStore();

	void setQueueXmlLoader(QueueXmlLoader loader);

	SiteStats getSiteStats();

	FinderFactory getFinderFactory();

	HandlerContext getHandlerContext();

	CookieJar getCookieJar();

	ResourceCache getCache();

	AjaxHandler getAjaxHandler();

	SpiderManager getSpiderManager();

	FailureStore getFailureStore();

	LogService getLogService();

	/**
	 * setLogService and setScheduler pair with their getters; setQueueXmlLoader and
	 * setUserAgentString have no getter here.
	 */
	void setLogService(LogService logService);

	JobScheduler getScheduler();

	void setScheduler(JobScheduler scheduler);

	LocalService getPrimaryService();

	LocalService getSecondaryService();

	void setUserAgentString(String userAgent);

	boolean isEnabled();

	/** True once the current worker thread has spent its time budget: stop now and queue a continuation. */
	boolean isCancelled();

	boolean hasMoreUrls();

	long getLimit();

	String getHost();

	String getPath();

	String getUrl();

	int getRetryDelay();

	int getMaxAttempts();
}
