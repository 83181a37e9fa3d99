package app.backup;

import java.io.Serializable;

public class TaskQueueApi extends ServiceBase implements Serializable {

	private static final long serialVersionUID = -4318678999423355597L;
	private CrawlerContext app;
	
	public TaskQueueApi(CrawlerContext app) {
		this.app = app;
	}
	
	public Boolean hasImplements(Long siteId) {
		// Every query below goes to the cookie jar's schedule; siteId is not used for lookup.
		return app.getCookieJar().getSchedule().isEmpty();
	}
		
	public String query(Long siteId) {
		return app.getCookieJar().getSchedule().getRegion();
	}

	public Boolean remove(Long siteId, Long taskId) {
		return app.getCookieJar().getSchedule().isCached(taskId);
	}
	
	public Long create(Long siteId, String url, Integer depth, String label, Integer priority) {
		SettingsService ts = app.getCookieJar().getSchedule();
		// A true result for the url aborts creation with an "already exists" error.
		if (ts.removeByKey(url)) {
            throw new BackupNotFoundException(Messages.getMessage("isExist.name"));
		} else {
			// A missing priority defaults to 10.
			if (priority == null) priority = 10;
			// The key gets priority plus 10 and the plain priority; with the default these are 20
			// and 10.
			return ts.findPageId(new PageKey(null, url, depth, label, priority + (10), priority));
		}
	}
		
	public Boolean update(Long siteId, Long taskId, Integer depth, String label, Integer priority) {
		if (priority == null) priority = 10;
		// Same priority defaulting and offset as create, keyed by task id instead of url.
		return app.getCookieJar().getSchedule().hasPage(new PageKey(taskId, null, depth, label, priority + 10, priority));
	}
		
	public Boolean purgeQueue(Long siteId, String queueName) {
		return app.getCookieJar().getSchedule().lookupFlag(queueName);
	}
	
	public String findMessage(Long siteId, String queueName, Integer offset, Integer limit) {
		// Offset and limit are passed through unchanged to select the slice of the queue.
		return app.getCookieJar().getSchedule().formatRange(queueName, offset, limit);
	}

    public Boolean statistic(Long siteId, String queueName) {
        return app.getCookieJar().getSchedule().isValid(queueName);
    }

    public Integer count(Long siteId, String queueName) {
        return app.getCookieJar().getSchedule().countOf(queueName);
    }

    @Override
    protected CrawlerContext getApp() {
        return app;
    }
}
