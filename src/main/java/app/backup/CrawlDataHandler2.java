/*
 * Queues CrawlDataMessage tasks and processes them when they come back off the task queue.
 * sendCrawlData, and the top-level shortcut enqueueCrawlData, flattens its arguments into a string
 * map and fills in a default queue name. It then updates the retry/backoff counters and adds the
 * message to the task queue. handle reads the same keys back, validates the site or read-info
 * parameters and hands a SiteType task to the site repository. Both sides share counters keyed by
 * crawlDataLogId: for top-level messages (spiderDepth 0) with a log id, sending raises IN, and
 * handling moves RUN to OUT and asks the crawl log API to try finishing the task.
 */
package app.backup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.soso.crawler.bean.RuleEntry;

public final class CrawlDataHandler2 extends CommandHandler {

	private CrawlerContext serviceContext;
	
	public CrawlDataHandler2(CrawlerContext context) {
		this.serviceContext = context;
	}
	
	@Override
	public void handle(CacheValue cacheValue) {
		
		// Only CrawlDataMessage values can be handled; any other CacheValue raises
		// ClassCastException here.
		CrawlDataMessage crawlMessage = (CrawlDataMessage) cacheValue;
		String key = cacheValue.getKey();
		Map params = crawlMessage.getParams();
		String siteIdText = (String) params.get("siteId");
		String crawlUrl = (String) params.get("crawlUrl");
		String originalUrl = (String) params.get("originalUrl");
		String logSeq = (String) params.get("logSeq");
		String readInfoDigest = (String) params.get("readInfoDigest");
		String readInfoUrl = (String) params.get("readInfoUrl");
		String originalUrlIdText = (String) params.get("originalUrlId");
		String isNextLinkText = (String) params.get("isNextLink");
		String isShareUrlText = (String) params.get("isShareUrl");
		String pageTimesText = (String) params.get("pageTimes");
		String queueName = (String) params.get("queueName");
		String crawlCacheKey = (String) params.get("crawlCacheKey");
		String crawlDataLogIdText = (String) params.get("crawlDataLogId");
		// A missing key parses as false.
		boolean isFirstReturn = Boolean.parseBoolean((String) params.get("isFirstReturn"));
		
		List pages = crawlMessage.getPages();
		Long crawlDataLogId = null;
		if (StringUtils.isNotEmpty(crawlDataLogIdText)) {
			crawlDataLogId = Long.parseLong(crawlDataLogIdText);
		}

		String spiderKey = (String) params.get("spiderKey");
		
		String startPositionText = (String) params.get("startPosition");
		Integer startPosition = null;
		if (StringUtils.isNotEmpty(startPositionText)) {
			startPosition = Integer.valueOf(startPositionText);
		}
		
		String pathPositionText = (String)params.get("pathPosition");
		// Defaults to 1 when the key is absent or empty.
		Integer pathPosition = 1;
		if(StringUtils.isNotEmpty(pathPositionText)){
			pathPosition = Integer.valueOf(pathPositionText);
		}
		
		// delay, exceptionTimes, retryTimes and spiderDepth are parsed without null checks.
		// sendCrawlData always writes all four, but a message lacking one fails here with
		// NumberFormatException.
		int delay = Integer.parseInt((String)params.get("delay"));
		
		int exceptionTimes = Integer.parseInt((String) params.get("exceptionTimes"));
		int retryTimes = Integer.parseInt((String)params.get("retryTimes"));
		int spiderDepth = Integer.parseInt((String) params.get("spiderDepth"));
		// Defaults to 0 rather than null, so the toString call used for the cache key further down
		// cannot fail.
		Long originalUrlId = 0L;
		if (StringUtils.isNotEmpty(originalUrlIdText)) {
			originalUrlId = Long.parseLong(originalUrlIdText);
		}
		Long siteId = null;
		if (StringUtils.isNotEmpty(siteIdText)) {
			siteId = Long.parseLong(siteIdText);
		}
		boolean isNextLink = Boolean.parseBoolean(isNextLinkText);
		boolean isShareUrl = Boolean.parseBoolean(isShareUrlText);
		Integer pageTimes = 1;
		if ((pageTimesText != null) && (!"".equals(pageTimesText))) {
			pageTimes = Integer.valueOf(pageTimesText);
		}
		
		int countRows = 0;
		String countRowsText = (String) params.get("countRows");
		if (StringUtils.isNotEmpty(countRowsText)) {
			countRows = Integer.valueOf(countRowsText);
		}
		int fetchTimes = 0;
		String fetchTimesText = (String) params.get("fetchTimes");
		if (StringUtils.isNotEmpty(fetchTimesText)) {
			fetchTimes = Integer.valueOf(fetchTimesText);
		}

		AppLogger.info("Site:" + siteIdText + ", Fetch :" + crawlUrl);
		
		// The start is recorded before validation, so each failure branch below closes it with
		// recordEnd FAILURE before throwing.
		serviceContext.getQueue().recordStart(siteId, StoreType.LOGS.name(),
				crawlUrl, OperationType.DATA_CRAWL);
		
		// Top-level messages need an existing site, and deeper ones need readInfoUrl or
		// readInfoDigest. These throws happen before the try block, so no metrics in the finally
		// block are touched.
		if (spiderDepth == 0) {
			if (siteId == null) {
				String message = serviceContext.getQueue().getMessage(
						"crawldata.site.invalid");
				serviceContext.getQueue().recordEnd(siteId,
						StoreType.LOGS.name(), crawlUrl,
						OperationType.DATA_CRAWL, ResultStatus.FAILURE, message);
				throw new BackupNotFoundException(
						Messages.get("crawldata.site.invalid"));
			}

			if (serviceContext.getSiteService().findById(siteId) == null) {
				String message = serviceContext.getQueue().getMessage(
						"site.not.found.id", siteId);
				serviceContext.getQueue().recordEnd(siteId,
						StoreType.LOGS.name(), crawlUrl,
						OperationType.DATA_CRAWL, ResultStatus.FAILURE, message);
				throw new BackupNotFoundException(Messages.get(
						"site.not.found.id", siteId));
			}
		} else if ((readInfoUrl == null) && (readInfoDigest == null)) {
			String message = serviceContext.getQueue().getMessage(
					"common.param.error", "readInfoUrl");
			serviceContext.getQueue().recordEnd(siteId, StoreType.LOGS.name(),
					crawlUrl, OperationType.DATA_CRAWL, ResultStatus.FAILURE,
					message);
			throw new BackupNotFoundException(
					Messages.get("common.param.error", "readInfoUrl"));
		}
		
		RetryBackoff metrics = serviceContext.getRetryBackoff();
		try {
			
			if (spiderDepth == 0) {
				if (crawlDataLogId != null) {
					// RUN raised here is lowered again in the finally block.
					metrics.increment(1, CacheType.RUN.name(), crawlDataLogId);
				}
				
				// Remember the crawl state of the original URL for later bookkeeping
				Object[] values = { Long.valueOf(System.currentTimeMillis()),
						crawlUrl, crawlDataLogId, Boolean.valueOf(isNextLink),
						queueName, pageTimes, logSeq,Boolean.valueOf(isShareUrl), retryTimes, countRows, fetchTimes };
				
				// The key is the original URL id as text, for example "0" when none was sent, so
				// messages without an id share one entry. Readers of the array depend on this
				// exact element order.
				this.serviceContext.getLoginState().getCache().put(originalUrlId.toString(), values);
			}
			
			SiteType task = new SiteType(readInfoUrl, readInfoDigest,
					originalUrlId, originalUrl, crawlUrl, logSeq, pageTimes,
					isNextLink, crawlDataLogId, startPosition, pathPosition , exceptionTimes, spiderDepth,
					crawlCacheKey, pages, isFirstReturn, spiderKey , 0, isShareUrl, delay, countRows, fetchTimes);
			task.setSiteId(siteId);
			task.setKey(key);
			serviceContext.getSiteRepository().fetchPage(task, queueName);
		} catch (Exception e) {
			if (spiderDepth == 0){
				metrics.increment(1, CacheType.ERRS.name(), crawlDataLogId);
			}
		} finally {
			// Recorded for each message that passed validation, matching the DIN recorded per site
			// in sendCrawlData.
			metrics.record(1, CacheType.DOUT.name(), siteId);

			// RUN/OUT and the crawl log are only touched for top-level messages with a log id.
			// This matches the IN increment in sendCrawlData.
			if (spiderDepth == 0 && crawlDataLogId != null) {
				metrics.increment(-1, CacheType.RUN.name(), crawlDataLogId);
				metrics.increment(1, CacheType.OUT.name(), crawlDataLogId);
				
				serviceContext.getCrawlLogApi().tryFinishTask(crawlDataLogId);
			}
		}
	}
	
	public void enqueueCrawlData(Long siteId, Long originalUrlId,
			String originalUrl, String crawlUrl, boolean isNextLink,
			boolean isShareUrl, String logSeq, Integer pageTimes,
			String queueName, Long crawlDataLogId, int startPosition, int pathPosition, 
			int exceptionTimes, Integer delay, int retryTimes, int countRows, int fetchTimes) {

		// A top-level send has no read-info fields, cache key or pages, uses spiderDepth 0 and
		// isFirstReturn true, and takes its spiderKey from the "system.property.id" config value.
		sendCrawlData(siteId, originalUrlId, originalUrl, crawlUrl,
				isNextLink, isShareUrl, logSeq, pageTimes,
				queueName, crawlDataLogId, startPosition,pathPosition, exceptionTimes, 
				null, null, 0, null, null, true, serviceContext.getLoginState().getConfig().getString("system.property.id"), delay, retryTimes, countRows, fetchTimes);
	}
	
	public void sendCrawlData(Long siteId, Long originalUrlId,
			String originalUrl, String crawlUrl, boolean isNextLink,
			boolean isShareUrl, String logSeq, Integer pageTimes,
			String queueName, Long crawlDataLogId, int startPosition,int pathPosition,
			int exceptionTimes, String readInfoDigest, String readInfoUrl, int spiderDepth, String crawlCacheKey, List<List<RuleEntry>> pages, boolean isFirstReturn, String spiderKey, Integer delay, int retryTimes, int countRows, int fetchTimes) {
		
		// All values are stored as strings, and null arguments are left out so handle sees missing
		// keys; for example, siteId 42 becomes "42".
		Map params = new HashMap();
		if (siteId != null) {
			params.put("siteId", String.valueOf(siteId));
		}
		if (crawlUrl != null) {
			params.put("crawlUrl", crawlUrl);
		}
		if (crawlCacheKey != null) {
			params.put("crawlCacheKey", crawlCacheKey);
		}
		if (originalUrl != null) {
			params.put("originalUrl", originalUrl);
		}
		if (logSeq != null) {
			params.put("logSeq", logSeq);
		}
		if (crawlDataLogId != null) {
			params.put("crawlDataLogId", String.valueOf(crawlDataLogId));
		}
		if (pageTimes != null) {
			params.put("pageTimes", String.valueOf(pageTimes));
		}
		if (readInfoDigest != null) {
			params.put("readInfoDigest", readInfoDigest);
		}
		if (readInfoUrl != null) {
			params.put("readInfoUrl", readInfoUrl);
		}
		if (spiderKey != null) {
			params.put("spiderKey", spiderKey);
		}
		
		// A null delay becomes "0" so handle's parseInt succeeds.
		if(delay == null){
			delay = 0;
		}
		
		params.put("retryTimes", String.valueOf(retryTimes));
		params.put("delay", String.valueOf(delay));
		params.put("startPosition", String.valueOf(startPosition));
		params.put("pathPosition", String.valueOf(pathPosition));
		params.put("exceptionTimes", String.valueOf(exceptionTimes));
		params.put("spiderDepth", String.valueOf(spiderDepth));
		params.put("isFirstReturn", String.valueOf(isFirstReturn));
		params.put("countRows", String.valueOf(countRows));
		params.put("fetchTimes", String.valueOf(fetchTimes));
		
		// A null or empty queue name is replaced by the DNS cache's default and always put in the
		// map.
		if ((queueName == null) || (queueName.isEmpty())) {
			queueName = this.serviceContext.getDnsCache().getDefaultQueueName();
		}
		params.put("queueName", queueName);
		if (originalUrlId != null) {
			params.put("originalUrlId", String.valueOf(originalUrlId));
		}
		
		
		// DIN is counted per site for every send. IN is counted, and the log id attached, only for
		// top-level messages with a log id; for example, log id 7 at spiderDepth 2 adds no IN and
		// the message carries a null log id.
		this.serviceContext.getRetryBackoff().record(1, CacheType.DIN.name(), siteId);
		Long logId = null;
		if ((crawlDataLogId != null) && (spiderDepth == 0)) {
			this.serviceContext.getRetryBackoff().increment(1,
					CacheType.IN.name(), crawlDataLogId);
			logId = crawlDataLogId;
		}

		params.put("isNextLink", String.valueOf(isNextLink));
		params.put("isShareUrl", String.valueOf(isShareUrl));

		CrawlDataMessage message =  CrawlDataMessage.builder()
				.setAction(ActionType.CRAWL_DATA)
				.setQueueName(queueName)
				.setParams(params)
				.setPages(pages)
				.setCrawlDataLogId(logId)
				.build();
	
		// handle processes the message later, once it is taken from this queue.
		this.serviceContext.getTaskStore().getTaskQueue().add(message);
	}

	/**
	 * Returns the same queue that sendCrawlData adds to.
	 */
	@Override
	protected TaskQueue getTaskQueue() {
		return this.serviceContext.getTaskStore().getTaskQueue();
	}

}
