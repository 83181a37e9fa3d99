/*
 * Holds the per-process caches that the services share. Each cache is created once with this
 * object and handed out by a getter, and only the counter store needs the context. The config
 * getter returns the AppSettings singleton instead of a field.
 */
package app.backup;

/**
 * The per-process caches the services share.
 */
public class LoginState {

	/**
	 * KeyedCache is backed by a ConcurrentHashMap and treats put with a null value as a removal.
	 * The same holds for every KeyedCache field here.
	 */
	private final KeyedCache<WebhookInfo> webhookCache = new KeyedCache<WebhookInfo>();
	private final KeyedCache<AlertInfo> alertCache = new KeyedCache<AlertInfo>();
	private final KeyedCache<UrlCheckSettings> urlCheckCache = new KeyedCache<UrlCheckSettings>();
	private final KeyedCache<Object[]> cache = new KeyedCache<Object[]>();
	private final KeyedCache<Long> siteIndex = new KeyedCache<Long>();
	private final FinishDateCache finishDates = new FinishDateCache();
	private final RateCache rateCache = new RateCache();
	private final OffsetStore offsetStore = new OffsetStore();
	private final SubTaskLinks subTasks = new SubTaskLinks();
	private final ThreadCountCache threadCount = new ThreadCountCache();
	/**
	 * The only field built in the constructor, since CounterStore needs the context.
	 */
	private final CounterStore counter;

	public LoginState(CrawlerContext context) {
		this.counter = new CounterStore(context);
	}

	public KeyedCache<WebhookInfo> getWebhookCache() {
		return webhookCache;
	}

	public KeyedCache<AlertInfo> getAlertCache() {
		return alertCache;
	}

	public KeyedCache<UrlCheckSettings> getUrlCheckCache() {
		return urlCheckCache;
	}

	public RateCache getRateCache() {
		return rateCache;
	}

	public OffsetStore getOffsetStore() {
		return offsetStore;
	}

	/** Queued URL counts per task; 0 for an unknown task. */
	public CounterStore getCounter() {
		return counter;
	}

	public FinishDateCache getFinishDates() {
		return finishDates;
	}

	public SubTaskLinks getSubTasks() {
		return subTasks;
	}

	public KeyedCache<Long> getSiteIndex() {
		return siteIndex;
	}

	public ThreadCountCache getThreadCount() {
		return threadCount;
	}

	/** Crawl state of original URLs by URL id. */
	public KeyedCache<Object[]> getCache() {
		return cache;
	}

	/**
	 * Looks the singleton up on each call, so this object keeps no settings of its own.
	 */
	public AppSettings getConfig() {
		return AppSettings.getInstance();
	}
}
