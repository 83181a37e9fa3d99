/*
 * Maps each action type to a handler taken from the crawler context's site queue, and hands each
 * incoming event to every handler registered for its type. The handler context comes from the same
 * shared services object.
 */
package app.backup;

public final class ActionRegistry extends HandlerRegistry {
	protected CrawlerContext services;

	public ActionRegistry(CrawlerContext services) {
		// services must be assigned before registerActions runs, because every registration reads
		// the site queue through it.
		this.services = services;
		registerActions();
	}

	protected void registerActions() {
		register(ActionType.CRAWL_SITE, services.getSiteQueue().getCrawlSite());
		register(ActionType.CRAWL_DATA, services.getSiteQueue().getCrawlData());
		register(ActionType.REMOVE_DATA, services.getSiteQueue().getRemoveData());
		register(ActionType.BACKUP, services.getSiteQueue().getBackup());
		register(ActionType.RESTORE, services.getSiteQueue().getRestore());
		register(ActionType.DEPOLY, services.getSiteQueue().getDeploy());
		register(ActionType.TEST, services.getSiteQueue().getTest());
		register(ActionType.UPDATE_URL, services.getSiteQueue().getUpdateUrl());
		register(ActionType.STATISTIC, services.getSiteQueue().getStatistic());
		register(ActionType.STATISTIC_RESET, services.getSiteQueue().getStatisticReset());
		register(ActionType.DEPOLY_SCHEDULE, services.getSiteQueue().getDeploySchedule());
		register(ActionType.FILE_SAVE_RETRY, services.getSiteQueue().getFileSaveRetry());
		register(ActionType.WEBHOOKS, services.getSiteQueue().getWebhooks());
	}

	@Override
	public void dispatchEvent(CacheValue message) {
		// A type with no registered handler is ignored and does not raise an error.
		if (handlers.containsKey(message.getType())) {
			for (CrawlListener handler : handlers.get(message.getType())) {
				handler.onEvent(message);
			}
		}
	}

	@Override
	protected HandlerContext createHandlerContext() {
		return services.getHandlerContext();
	}
}
