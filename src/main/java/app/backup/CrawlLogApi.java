/*
 * Declares signatures for crawl log records keyed by Long ids. A task is created from a site, a
 * task name and a queue name, optionally under a depend id, and there are completion checks that
 * return booleans, status updates and paged listing. Implementations supply all behaviour.
 */
package app.backup;

import com.soso.crawler.model.Crawler_CrawlDataLogTable;

import java.util.Date;
import java.util.List;

/**
 * 爬取日志（任务）接口
 */
public interface CrawlLogApi {

	void markUrlQueued(Long taskId);

	void markUrlDequeued(Long taskId);

	Long obtainTaskId(Long dependId, Long siteId, String taskName, String queueName);

	boolean areSubTasksFinished(Long taskId);

	boolean tryFinishTask(Long taskId);

	boolean finishTask(Long taskId);

	boolean markFinished(Long taskId, Date finishDate);

	Long getSiteId(Long logRecordId);

	Crawler_CrawlDataLogTable getLogTable(Long taskId);

	Long createLogEntry(Long siteId, String taskName, String queueName);

	Long createLogEntryWithState(Long siteId, String taskName, String queueName, boolean finished);

	Long saveLogTable(Crawler_CrawlDataLogTable logTable);

	int countUnfinishedTasks(Long siteId, String taskName);

	/**
	 * Paged lists take an int start index but a boxed Integer count, so a null count can be
	 * passed.
	 */
	List<Crawler_CrawlDataLogTable> listLogs(Long siteId, int startIndex, Integer count);

	List<Crawler_CrawlDataLogTable> listFinishedLogs(Long siteId, int startIndex, Integer count);

	void updateStatus(Long taskId, int status);

	List<Crawler_CrawlDataLogTable> listPendingLogs(int startIndex, Integer count);

	Long findOrCreateTask(Long dependId, Long siteId, String taskName, String queueName);

	List<Long> listDependentIds(Long dependId);

	/** 删除日志记录 */
	void deleteLog(Long taskId);
}
