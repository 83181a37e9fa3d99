/*
 * Scheduled task that, only when the context is enabled, lists crawl data log records in up to
 * five pages of 50 and deletes each listed record by its id.
 */
package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_CrawlDataLogTable;

import java.util.List;

/**
 * 任务说明：分批（最多5批，每批50条）删除爬取数据日志记录。<br>
 */
public final class CrawlLogCleaner extends ScheduledTask {
  private CrawlerContext context;

  public CrawlLogCleaner(CrawlerContext context) {
    super(context);
    this.context = context;
  }

  @Override
  public void execute(ScheduleBean task) {
    if(context.isEnabled()) {
      CrawlLogApi logApi = context.getCrawlLogApi();
      int limit = 50;
      for(int i = 0; i < 5; i++) {
        List<Crawler_CrawlDataLogTable> logs = logApi.listLogs(null, limit * i, limit);
        // A null or empty page ends the run before all five pages have been read.
        if(logs == null || logs.isEmpty()) break;
        for(Crawler_CrawlDataLogTable log: logs)
          logApi.deleteLog(log.getId());
      }
    }
  }
}
