package app.backup;

/**
 * Members of the crawler context that the components read besides those CrawlerContext declares.
 */
public interface DaoContext {

	ConfigSource getConfigSource();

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

	void setLogService(LogService logService);

	JobScheduler getSchedule();

	void setSchedule(JobScheduler schedule);

	LocalService getPrimaryService();

	LocalService getSecondaryService();

	void setUserAgentString(String userAgent);

	boolean isEnabled();

	/** True once the current worker thread has spent its time budget. */
	boolean isActive();

	/** Stop now and queue a continuation (the time budget is spent). */
	boolean isCancelled();

	boolean hasMoreUrls();

	long getLimit();

	String getHost();

	String getPath();

	String getUrl();

	int getRetryDelay();

	int getMaxAttempts();

	default LoginState getCacheManager() {
		return getLoginState();
	}

	default SiteService getSiteManager() {
		return getSiteService();
	}

	default String getServerUrl() {
		return getHost();
	}

	default String getRemoteHost() {
		return getHost();
	}

	default String getContextPath() {
		return getPath();
	}

	default String getRemoteBasePath() {
		return getPath();
	}

	default int getMaxRetryTimes() {
		return getRetryCount();
	}

	default int getOffset() {
		return getBatchSize();
	}

	LoginState getLoginState();

	SiteService getSiteService();

	int getRetryCount();

	int getBatchSize();
}
