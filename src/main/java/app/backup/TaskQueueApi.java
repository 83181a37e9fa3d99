/*
 * Exposes task and queue operations for a site as thin calls into the settings service, reached
 * through the cookie jar. One CrawlerContext is held for the life of the object and returned by
 * getApp.
 */
package app.backup;

import java.io.Serializable;

public class TaskQueueApi extends ServiceBase implements Serializable {

	private static final long serialVersionUID = -4318678999423355597L;
	private CrawlerContext app;
	
	public TaskQueueApi(CrawlerContext app) {
		this.app = app;
	}
	
	public Boolean hasImplements(Long siteId) {
		// Every query below goes to the cookie jar's settings service; siteId is not used for lookup.
		return app.getCookieJar().getSettingsService().isEmpty();
	}
		
	public String query(Long siteId) {
		return app.getCookieJar().getSettingsService().getRegion();
	}

	public Boolean remove(Long siteId, Long taskId) {
		return app.getCookieJar().getSettingsService().removeTask(taskId);
	}
	
	public Long create(Long siteId, String url, Integer depth, String label, Integer priority) {
		SettingsService service = app.getCookieJar().getSettingsService();
		// A URL that is already present is refused with BackupNotFoundException before anything is
		// created.
		if (service.containsUrl(url)) {
            throw new BackupNotFoundException(Messages.getMessage("isExist.name"));
		} else {
			// A missing priority becomes 10, and PageKey gets priority + 10 next to priority: null
			// gives 20 and 10, and 5 gives 15 and 5.
			if (priority == null) priority = 10;
			return service.createTask(new PageKey(null, url, depth, label, priority + 10, priority));
		}
	}
		
	public Boolean update(Long siteId, Long taskId, Integer depth, String label, Integer priority) {
		if (priority == null) priority = 10;
		// Uses the same priority rule as create, but PageKey carries the task id and no URL.
		return app.getCookieJar().getSettingsService().updateTask(new PageKey(taskId, null, depth, label, priority + 10, priority));
	}
		
	public Boolean purgeQueue(Long siteId, String queueName) {
		return app.getCookieJar().getSettingsService().removeQueue(queueName);
	}
	
	public String findMessage(Long siteId, String queueName, Integer offset, Integer limit) {
		// offset and limit pass straight through to formatRange without checks.
		return app.getCookieJar().getSettingsService().formatRange(queueName, offset, limit);
	}

    public Boolean statistic(Long siteId, String queueName) {
        return app.getCookieJar().getSettingsService().storeStatistic(queueName);
    }

    public Integer count(Long siteId, String queueName) {
        return app.getCookieJar().getSettingsService().countOf(queueName);
    }

    @Override
    protected CrawlerContext getApp() {
        return app;
    }
}
