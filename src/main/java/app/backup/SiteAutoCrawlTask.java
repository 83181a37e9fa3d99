/*
 * Queues one site for crawling when a schedule fires, reading the site id from the schedule's
 * "siteId" parameter. It checks, in order, that the site exists, that it has auto crawl on, that
 * it is under its unfinished-task limit for this task name, and that it has at least one rule. The
 * first check that fails logs a message and returns without queueing.
 */
package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_SiteTable;

/**
 * 站点自动入队列任务
 */
public final class SiteAutoCrawlTask extends ScheduledTask {

	private CrawlerContext context;

	public SiteAutoCrawlTask(CrawlerContext context) {
		super(context);
		this.context = context;
	}

	@Override
	public void execute(ScheduleBean scheduleBean) {
		Long siteId = (Long) scheduleBean.getParameter("siteId");

		Crawler_SiteTable crawlerSite = context.getSiteService().findById(siteId);

		if (crawlerSite == null) {
			AppLogger.warn(Messages.get("site.not.found.id", siteId));
			return;
		}
		if (!crawlerSite.isAuto()) {
			AppLogger.warn(Messages.get("site.auto.crawl.closed", crawlerSite.getName()));
			return;
		}
		CrawlLogApi logApi = context.getCrawlLogApi();
		// 控制队列数量
		if (crawlerSite.getMaxCrawlQueueLimit() != null && crawlerSite.getMaxCrawlQueueLimit() > 0) {
			int num = logApi.countUnfinishedTasks(siteId, scheduleBean.getTaskName());
			// With a limit of 5, five unfinished tasks stop here, while four let the site go on.
			if (crawlerSite.getMaxCrawlQueueLimit() <= num) {
				AppLogger.info(Messages.get("crawl.max.queue.limit", crawlerSite.getMaxCrawlQueueLimit()));
				return;
			}
		}

		RuleCheckResult result = this.context.getRuleService().checkRules(crawlerSite, null);
		if (result == null || result.getRules() == null || result.getRules().isEmpty()) {
			AppLogger.info(crawlerSite.getName() + ", " + Messages.get("crawlDataApi.crawl.rules.error"));
			return;
		}

		// 入队列
		context.getSiteRepository().queueSiteCrawl(crawlerSite);
	}

}
