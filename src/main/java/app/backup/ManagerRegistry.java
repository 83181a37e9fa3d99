/*
 * Holds one process-wide set of DAO and service objects built from a single CrawlerContext, and
 * records the web application's root as a base URL. getInstance creates the registry once; this
 * resets the context and then builds every DAO. Afterwards, callers fetch the same objects through
 * the getters. init must be called with the servlet context before getBaseUrl can return a value,
 * and it also initializes the context's site key.
 */
package app.backup;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * Registry for service that spidering use.
 */
public class ManagerRegistry {
	/**
	 * local cache
	 * the instance reference of ManagerRegistry, this object acts as a factory object.
	 * The init "lazy-load" method to finish the initialized.
	 */
	private volatile static ManagerRegistry instance ;
	
	/**
	 * Passed to every object built in initDaos except LockDao, so they all share this one context.
	 */
	private CrawlerContext context;

	private BackupDao backupDao;
	private ProxyDao proxyDao;
	private CookieDao cookieDao;
	private SessionDao sessionDao;
	private ResultDao resultDao;
	private QueueDao queueDao;
	private DataDao dataDao;

	private SiteDao siteDao;
	private LogService2 logService2;
	private StatDao statDao;
	private TaskDao taskDao;
	private UrlDao urlDao;
	private RuleDao ruleDao;
	private FileDao fileDao;
	private LogDao logDao;
	private UserDao userDao;
	private ConfigDao configDao;
	private TaskLogDao taskLogDao;
	private CacheDao cacheDao;
	private IndexDao indexDao;
	private FileTypeDao fileTypeDao;
	private RegexDao regexDao;
	private TagDao tagDao;
	private DictDao dictDao;
	private HostDao hostDao;
	private IpDao ipDao;
	private TemplateDao templateDao;
	private ScriptDao scriptDao;
	private BatchDao batchDao;
	private LockDao lockDao;
	private KeyDao keyDao;
	private PoolDao poolDao;
	private WorkQueue workQueue;
	private CursorDao cursorDao;
	
	private TaskQueueApi taskQueueApi;

	private String baseUrl;
	
	/**
	 * The context is reset before initDaos, so every DAO is built against the reset state.
	 */
	private ManagerRegistry(CrawlerContext context) {
		this.context = context;
		this.context.reset();
		initDaos();
	}
	
	/**
	 * Double-checked locking on the class, where volatile on instance makes the fully built
	 * registry visible to other threads. Only the first successful call uses its context argument;
	 * later calls return the existing registry and ignore it.
	 */
	public static ManagerRegistry getInstance(CrawlerContext context) {
		if (instance == null) {
			synchronized (ManagerRegistry.class) {
				if (instance == null) {
					instance = new ManagerRegistry(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Public and callable again: each call replaces every DAO with a new instance, so objects
	 * fetched earlier through the getters are no longer the ones the registry hands out. LockDao
	 * is the only one built without the context.
	 */
	public void initDaos() {
		backupDao = new BackupDao(context);
		logService2 = new LogService2(context);
		siteDao = new SiteDao(context);
		statDao = new StatDao(context);
		taskDao = new TaskDao(context);
		urlDao = new UrlDao(context);
		ruleDao = new RuleDao(context);
		fileDao = new FileDao(context);
		logDao = new LogDao(context);
		userDao = new UserDao(context);
		configDao = new ConfigDao(context);
		proxyDao = new ProxyDao(context);
		cookieDao = new CookieDao(context);
		sessionDao = new SessionDao(context);
		resultDao = new ResultDao(context);
		dataDao = new DataDao(context);
		taskLogDao = new TaskLogDao(context);
		cacheDao = new CacheDao(context);
		queueDao = new QueueDao(context);
		fileTypeDao = new FileTypeDao(context);
		regexDao = new RegexDao(context);
		tagDao = new TagDao(context);
		dictDao = new DictDao(context);
		hostDao = new HostDao(context);
		ipDao = new IpDao(context);
		templateDao = new TemplateDao(context);
		scriptDao = new ScriptDao(context);
		batchDao = new BatchDao(context);
		lockDao = new LockDao();
		keyDao = new KeyDao(context);
		poolDao = new PoolDao(context);
		workQueue = new WorkQueue(context);
		taskQueueApi = new TaskQueueApi(context);
		cursorDao = new CursorDao(context);
		indexDao = new IndexDao(context);
	}
	
	/**
	 * Takes the webapp root as the base URL (ending in "/") and the context path for the site key.
	 */
	public void init(ServletContext sc) {
		// getRealPath returns null when the application is not deployed as an expanded directory,
		// and baseUrl then stays null.
		String root = sc.getRealPath("/");
		baseUrl = root == null ? null : new File(root).toURI().toString();
		// File.toURI adds a trailing slash only for an existing directory. A path such as /srv/app
		// that is not one gives file:/srv/app, which this step turns into file:/srv/app/.
		if (baseUrl != null && !baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		context.getSiteKey().init(sc);
		AppLogger.info("Registry initialized, base URL: " + baseUrl);
	}

	/**
	 * Null until init runs, and still null after it if the real path was unavailable.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Each getter returns the object built by the latest initDaos call; none is null once the
	 * constructor has finished.
	 */
	public LogService2 getLogService2() {
		return logService2;
	}

	public SiteDao getSiteDao() {
		return siteDao;
	}

	public TaskDao getTaskDao() {
		return taskDao;
	}

	public UrlDao getUrlDao() {
		return urlDao;
	}

	public RuleDao getRuleDao() {
		return ruleDao;
	}

	public FileDao getFileDao() {
		return fileDao;
	}

	public LogDao getLogDao() {
		return logDao;
	}

	public UserDao getUserDao() {
		return userDao;
	}

	public ConfigDao getConfigDao() {
		return configDao;
	}

	public ProxyDao getProxyDao() {
		return proxyDao;
	}

	public CookieDao getCookieDao() {
		return cookieDao;
	}

	public SessionDao getSessionDao() {
		return sessionDao;
	}

	public ResultDao getResultDao() {
		return resultDao;
	}

	public DataDao getDataDao() {
		return dataDao;
	}

	public StatDao getStatDao() {
		return statDao;
	}

	public TaskLogDao getTaskLogDao() {
		return taskLogDao;
	}

	public CacheDao getCacheDao() {
		return cacheDao;
	}

	public QueueDao getQueueDao() {
		return queueDao;
	}

	public FileTypeDao getFileTypeDao() {
		return fileTypeDao;
	}

	public RegexDao getRegexDao() {
		return regexDao;
	}

	public TagDao getTagDao() {
		return tagDao;
	}

	public DictDao getDictDao() {
		return dictDao;
	}

	public HostDao getHostDao() {
		return hostDao;
	}

	public IpDao getIpDao() {
		return ipDao;
	}

	public TemplateDao getTemplateDao() {
		return templateDao;
	}

	public ScriptDao getScriptDao() {
		return scriptDao;
	}

	public BatchDao getBatchDao() {
		return batchDao;
	}

	/**
	 * Unlike the others, this DAO was built without the shared context.
	 */
	public LockDao getLockDao() {
		return lockDao;
	}

	public KeyDao getKeyDao() {
		return keyDao;
	}

	public PoolDao getPoolDao() {
		return poolDao;
	}
	
	public BackupDao getBackupDao() {
		return backupDao;
	}

	public WorkQueue getWorkQueue() {
		return workQueue;
	}

	public TaskQueueApi getTaskQueueApi() {
		return taskQueueApi;
	}

	public CursorDao getCursorDao() {
		return cursorDao;
	}

	public IndexDao getIndexDao() {
		return indexDao;
	}
	
}
