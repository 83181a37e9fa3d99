/*
 * Entry points for listing, adding and triggering schedules, reading their params, and clearing or
 * archiving crawl logs.
 */
package app.backup;

import java.util.Map;

/**
 * Schedules and the crawl tasks they start.
 */
public interface ScheduleService {

	String listSchedulesJson(Long taskId);

	boolean triggerSchedule(Long siteId, Long scheduleId);

	Long addSchedule(ScheduleDef def);

	Map<String, String> getScheduleParams(Long id);

	boolean clearCrawlLog(Long id);

	boolean archiveCrawlLog(Long id);
}
