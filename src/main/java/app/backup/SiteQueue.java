/*
 * Builds six handlers once from the context and hands the same instances out through its getters.
 * The other seven getters always return null, so a caller must check for null before dispatching
 * to them.
 */
package app.backup;

/**
 * The message handlers, one per action that something sends; the other actions have none.
 */
public class SiteQueue {
	private final CrawlDataHandler crawlSite;
	private final CrawlDataHandler2 crawlData;
	private final StatisticResetHandler statisticReset;
	private final WebhookHandler webhooks;
	private final RestoreHandler restore;
	private final DeployHandler deploy;

	/**
	 * Every handler is created here from the same context, so each one exists for the queue's
	 * whole life.
	 */
	public SiteQueue(CrawlerContext ctx) {
		crawlSite = new CrawlDataHandler(ctx);
		crawlData = new CrawlDataHandler2(ctx);
		statisticReset = new StatisticResetHandler(ctx);
		webhooks = new WebhookHandler(ctx);
		restore = new RestoreHandler(ctx);
		deploy = new DeployHandler(ctx);
	}

	public CrawlDataHandler getCrawlSite() {
		return crawlSite;
	}

	public CrawlDataHandler2 getCrawlData() {
		return crawlData;
	}

	public StatisticResetHandler getStatisticReset() {
		return statisticReset;
	}

	public WebhookHandler getWebhooks() {
		return webhooks;
	}

	public RestoreHandler getRestore() {
		return restore;
	}

	public DeployHandler getDeploy() {
		return deploy;
	}

	/**
	 * Null means this action has no handler here; the same holds for each getter below.
	 */
	public CommandHandler getRemoveData() {
		return null;
	}

	public CommandHandler getBackup() {
		return null;
	}

	public CommandHandler getTest() {
		return null;
	}

	public CommandHandler getUpdateUrl() {
		return null;
	}

	public CommandHandler getStatistic() {
		return null;
	}

	public CommandHandler getDeploySchedule() {
		return null;
	}

	public CommandHandler getFileSaveRetry() {
		return null;
	}
}
