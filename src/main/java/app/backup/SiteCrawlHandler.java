/*
 * Queues site crawls and runs one page fetch for a crawl task, with retry on failure. fetchPage
 * prepares depth-0 tasks, may sleep for a random delay, and logs before and after the spider
 * fetch. On a spider exception it marks the spider failed and calls retryOrRecordFailure, which
 * requeues the task until the retry limit and then records a failure. Results come back as the
 * strings "success" or "failure".
 */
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
	public void queueSiteCrawl(Crawler_SiteTable site) {
		AppLogger.info(Messages.getMessage("cron.crawl.site.start", site.getName()));
		Long siteId = site.getId();
        // Queues the site's crawl with no URLs counted yet and no crawl log id.
        appContext.getSiteQueue().getCrawlSite().enqueueSiteCrawl(siteId, 0, null);
	}
	
	@Override
	public String fetchPage(SiteType task, final String queueName) {
		Long siteId = task.getSiteId();
		// Only depth 0 resolves the remote endpoint, checks that the site and its urls exist, and
		// attaches cache digest and session before fetching.
		if (task.getSpiderDepth() == 0) {
			String target = appContext.getHost();
            String base = appContext.getPath();
            task.setRemoteUrl(UrlUtils.resolve(target, base + "/_ah/remote/" + "API111"));
            AjaxHandler handler = appContext.getAjaxHandler();
            // These two checks throw outside the try below. A missing site or an empty crawl URL
            // therefore leaves fetchPage as an exception rather than a "failure" result, and the
            // task is not retried.
            Crawler_SiteTable site = appContext.getSiteService().findById(siteId);
            if (site == null) throw new BackupNotFoundException(Messages.getMessage("site.not.found.id", siteId));
            if (task.getCrawlUrl() == null || "".equals(task.getCrawlUrl())) {
            		throw new BackupNotFoundException(Messages.getMessage("crawldata.site.notfound.urls", site.getName()));
            }
            handler.prepare(site, null);
            task.setCacheMd5Digest(site.getCacheMd5Digest());
            task.setSessionHandle(appContext.getSessionManager().getSession(site.getId(), site.getSessionMode())); 
		}
		if (task.getCrawlCacheKey() == null && task.getDelay() > 0) {
			// random delay between the configured delay and 60 times that value, in seconds
			int delay = RandomUtils.nextInt(task.getDelay() * 59) + task.getDelay();
			appContext.getQueue().addLog(task.getSiteId(), StoreType.LOGS.name(), task.getCrawlUrl(),
					LogCategory.DATA_CRAWL, LogLevel.INFO, "Delay:" + delay + "s");
			long timed = delay * 1000L;
	        try {
	            Thread.sleep(timed);
	        } catch (InterruptedException e) {
	            AppLogger.error("Thread sleep exception.", e);
	            // Restores the interrupt flag and goes on to the fetch without waiting out the
	            // full delay.
	            Thread.currentThread().interrupt();
	        }
		}
		// The spider is chosen by the task's spiderKey, and its name labels each log entry for
		// this fetch.
		TaskHandle taskHandle = appContext.getSpiderManager().getSpider(task.getSpiderKey());
		String spiderName = taskHandle.getName();
		try {
			appContext.getQueue().addLog(siteId, StoreType.LOGS.name(), task.getCrawlUrl(),
					LogCategory.DATA_CRAWL, LogLevel.INFO, spiderName);
			taskHandle.fetch(task);
			// The crawl log's counter drops only for tasks with a crawl log and without a crawl cache key, and only after a
			// fetch that did not throw.
			if (task.getCrawlCacheKey() == null && task.getCrawlDataLogId() != null) appContext.getCrawlLogApi().markUrlDequeued(task.getCrawlDataLogId());
			appContext.getQueue().addLog(siteId, StoreType.LOGS.name(), task.getCrawlUrl(),
					LogCategory.DATA_CRAWL, LogLevel.SUCCESS, spiderName);
			return "success";
		} catch (Exception e) {
			String failure = "Spider '" + spiderName + "' fetch exception, " + e.getMessage();
			appContext.getSpiderManager().markFailed(taskHandle, failure);
			appContext.getQueue().addLog(siteId, StoreType.LOGS.name(), task.getCrawlUrl(),
					LogCategory.DATA_CRAWL, LogLevel.FAILURE, failure);
			// doReset is true here, so a URL that has used up its retries gets STATUS_FAILURE
			// written back.
			boolean isRetry = retryOrRecordFailure(task, siteId, queueName, StatusCodes.STATUS_FAILURE, true);
			AppLogger.error("Spider '" + spiderName + "' fetch exception, isRetry=" + isRetry, e);
			return "failure";
		}
	}
	
	@Override
	public boolean retryOrRecordFailure(SiteType task, Long siteId, String queueName, Integer status, final boolean doReset) {
		String readInfoDigest = task.getReadInfoDigest();
        String readInfoUrl = task.getReadInfoUrl();
        Long originalUrlId = task.getOriginalUrlId();
        String originalUrl = task.getOriginalUrl();
        String crawlUrl = task.getCrawlUrl();
        String logSeq = task.getLogSeq();
        Integer pageTimes = task.getPageTimes();
        Long crawlDataLogId = task.getCrawlDataLogId();
        Integer startPosition = task.getStartPosition();
        Integer pathPosition = task.getPathPosition();
        Integer exceptionTimes = task.getExceptionTimes();
        int spiderDepth = task.getSpiderDepth();
        String crawlCacheKey = task.getCrawlCacheKey();
        List<List<RuleEntry>> pages = task.getPages();
        boolean isFirstReturn = task.isFirstReturn();
        String spiderKey = task.getSpiderKey();
        boolean isRetry = false;
        final int maxRetryTimes = appContext.getRetryCount();
        ++exceptionTimes;
        // With a retry count of 3, a task that has already failed twice goes to 3 and is resent
        // with 3. Failing again gives 4, which is over the limit, so it is recorded instead.
        if (exceptionTimes <= maxRetryTimes) {
            // Resends the task to the crawl data queue under the same queue name, with its saved
            // positions, pages and digests plus the new exception count.
            appContext.getSiteQueue().getCrawlData().sendCrawlData(siteId, originalUrlId, originalUrl, crawlUrl, true,
            		task.isShareUrl(), logSeq, pageTimes, queueName, crawlDataLogId, startPosition, pathPosition, exceptionTimes,
            		readInfoDigest, readInfoUrl, spiderDepth, crawlCacheKey, pages, isFirstReturn, spiderKey,
            		task.getDelay(), 0, task.getCountRows(), task.getFetchTimes());
            isRetry = true;
        } else {
        	appContext.getFailureStore().record(crawlDataLogId, originalUrlId, originalUrl, crawlUrl,
                                                           pageTimes, siteId);
            // Callers that pass doReset false leave the URL's status unchanged.
            if (doReset) {
            	appContext.getCrawlUrlApi().updateStatus(originalUrlId, status);
            }
        }
        return isRetry;
	}
}
