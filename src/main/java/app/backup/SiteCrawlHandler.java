package app.backup;

import com.soso.crawler.bean.RuleEntry;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

/**
 * Task Handler
 */
public final class SiteCrawlHandler implements SiteRepository {
	private CrawlerContext appContext;
	
	public SiteCrawlHandler(CrawlerContext appContext) {
		this.appContext = appContext;
	}
	
	@Override
	public void updateSite(Crawler_SiteTable site) {
		AppLogger.info(Messages.getMessage("cron.crawl.site.start", site.getName()));
		Long taskId = site.getId();
        // Queues the site's crawl with no URLs counted yet and no crawl log id.
        appContext.getSiteQueue().getCrawlSite().enqueueSiteCrawl(taskId, 0, null);
	}
	
	@Override
	public String findSiteValue(SiteType steTask, final String queueName) {
		Long siteId = steTask.getSiteId();
		// Only mode 0 resolves the remote endpoint, checks that the site and its urls exist, and
		// attaches cache digest and session before fetching.
		if (steTask.getSrvMode() == 0) {
			String target = appContext.getRemoteHost();
            String base = appContext.getRemoteBasePath();
            steTask.setRemoteUrl(UrlUtils.resolve(target, base + "/_ah/remote/" + "API111"));
            AjaxHandler handler = appContext.getAjaxHandler();
            Crawler_SiteTable site = appContext.getSiteService().findById(siteId);
            if (site == null) throw new BackupNotFoundException(Messages.getMessage("site.not.found.id", siteId));
            if (steTask.getUrls() == null || "".equals(steTask.getUrls())) {
            		throw new BackupNotFoundException(Messages.getMessage("crawldata.site.notfound.urls", site.getName()));
            }
            handler.prepare(site, null);
            steTask.setCacheMd5Digest(site.getCacheMd5Digest());
            steTask.setSessionHandle(appContext.getSessionManager().getSession(site.getId(), site.getSessionMode())); 
		}
		if (steTask.getSrvSession() == null && steTask.getDelay() > 0) {
			// random delay between the configured delay and 60 times that value, in seconds
			int delay = RandomUtils.nextInt(steTask.getDelay() * 59) + steTask.getDelay();
			appContext.getQueue().addLog(steTask.getSiteId(), StoreType.LOGS.name(), steTask.getUrls(),
					LogCategory.DATA_CRAWL, LogLevel.INFO, "Delay:" + delay + "s");
			// Multiplies as long so large delays do not overflow int.
			long timed = delay * 1000L;
	        try {
	            Thread.sleep(timed);
	        } catch (InterruptedException e) {
	            AppLogger.error("Thread sleep exception.", e);
	            Thread.currentThread().interrupt();
	        }
		}
		TaskHandle taskHandle = appContext.getSpiderManager().getSpider(steTask.getHttpMethod());
		String messages = taskHandle.getName();
		try {
			appContext.getQueue().addLog(siteId, StoreType.LOGS.name(), steTask.getUrls(),
					LogCategory.DATA_CRAWL, LogLevel.INFO, messages);
			taskHandle.fetch(steTask);
			// The parent counter drops only for tasks with a parent log and without a server session, and only after a
			// fetch that did not throw.
			if (steTask.getSrvSession() == null && steTask.getParentId() != null) appContext.getQueueCounter().markUrlDequeued(steTask.getParentId());
			appContext.getQueue().addLog(siteId, StoreType.LOGS.name(), steTask.getUrls(),
					LogCategory.DATA_CRAWL, LogLevel.SUCCESS, messages);
			return "success";
		} catch (Exception e) {
			String failure = "Spider '" + messages + "' fetch exception, " + e.getMessage();
			appContext.getSpiderManager().markFailed(taskHandle, failure);
			appContext.getQueue().addLog(siteId, StoreType.LOGS.name(), steTask.getUrls(),
					LogCategory.DATA_CRAWL, LogLevel.FAILURE, failure);
			// A failed fetch is requeued or recorded as a final failure, with the task status
			// reset in the latter case.
			boolean isRetry = saveSiteRecord(steTask, siteId, queueName, StatusCodes.STATUS_FAILURE, true);
			AppLogger.error("Spider '" + messages + "' fetch exception, isRetry=" + isRetry, e);
			return "failure";
		}
	}
	
	@Override
	public boolean saveSiteRecord(SiteType pageType, Long siteId, String queueName, Integer status, final boolean doReset) {
		String title = pageType.getTitle();
        String domain = pageType.getDomain();
        Long taskId = pageType.getTaskId();
        String url = pageType.getUrl();
        String charset = pageType.getUrls();
        String proxy = pageType.getProxy();
        Integer depth = pageType.getDepth();
        Long parentId = pageType.getParentId();
        Integer priority = pageType.getPriority();
        Integer countTimes = pageType.getCountTimes();
        Integer execTimes = pageType.getExecTimes();
        int srvMode = pageType.getSrvMode();
        String srvSession = pageType.getSrvSession();
        List<List<RuleEntry>> params = pageType.getParams();
        boolean withErrors = pageType.isWithErrors();
        String httpMethod = pageType.getHttpMethod();
        boolean isRetry = false;
        final int maxRetryTimes = appContext.getMaxRetryTimes();
        // The attempt count rises before the check; with maxRetryTimes 3, attempts 1 to 3 are
        // requeued and the fourth is recorded as failed.
        ++execTimes;
        if (execTimes <= maxRetryTimes) {
            // Requeues with the incremented count so the next failure moves closer to the limit.
            appContext.getSiteQueue().getCrawlData().sendCrawlData(siteId, taskId, url, charset, true,
            		pageType.getHeaders(), proxy, depth, queueName, parentId, priority, countTimes, execTimes,
            		title, domain, srvMode, srvSession, params, withErrors, httpMethod,
            		pageType.getDelay(), 0, pageType.getCountRows(), pageType.getFetchTimes());
            isRetry = true;
        } else {
        	appContext.getFailureStore().record(parentId, taskId, url, charset,
                                                           depth, siteId);
            // The status is only overwritten when the caller asks for a reset.
            if (doReset) {
            	appContext.getCrawlUrlApi().updateStatus(taskId, status);
            }
        }
        return isRetry;
	}
}
