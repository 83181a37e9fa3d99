/*
 * Supplies the crawler context: base registration runs first, then it creates the task store, log
 * reader, status reporter and scheduler and sets them on itself. Its getters read site key,
 * metrics or AppSettings on each call.
 */
package app.backup;

public class ComponentInitializer extends BaseComponent {
	
	

	public ComponentInitializer() {
		super();
	}
	
	
	@Override
	public void registerComponents(ConfigSource config, CacheApi sharedCache, CacheApi memoryCache) {
		super.registerComponents(config, sharedCache, memoryCache);

        TaskStore taskStore = new TaskStore(this);
		LogReader2 logReader = new LogReader2();
		StatusReporter statusReporter = new StatusReporter(this);
		JobScheduler scheduler = new JobScheduler(this);
		
		
		setTaskStore(taskStore);
		setLogService(logReader);
		setStatsCollector(statusReporter);
		setScheduler(scheduler);
	}



	@Override
    public boolean isCancelled() {
	    // Cancelled once the current worker is older than 2*60 = 120.
	    return BackgroundWorker.getCurrent().isOlderThan(2*60);
    }

	
	@Override
	public long getLimit() {
	    return -1;
    }

	
	public String getAdminEmail() {
		return "test@appspotmail.com";
	}
	

	@Override
	public String getHost() {
		return getSiteKey().getHost();
	}


	@Override
    public String getPath() {
	    return getSiteKey().getPath();
    }


	/**
	 * Retry count, delay and attempts are read from getMetrics on every call, not cached.
	 */
	@Override
	public int getRetryCount() {
	    return getMetrics().getRetries();
    }
	
	
	@Override
	public int getRetryDelay() {
	    return getMetrics().getDelay();
    }

	
	@Override
	public int getMaxAttempts() {
	    return getMetrics().getAttempts();
    }
	
	
	public String getAccount() {
		return getMetrics().getAccountName();
	}

	@Override
	public int getThreadCount() {
	    return AppSettings.getInstance().getThreadCount();
	}


	@Override
    public String getUrl() {
	    // Plain concatenation: host "a.com" and path "/x" give "a.com/x".
	    return getHost() + getPath();
    }
	
	
}
