/*
 * Scheduled job that runs two queries over records whose createDate is at or before a cutoff from
 * DateUtil.daysFromNow(-7), then calls the data manager's cleanup, with log lines around the whole
 * run. The two queries use the same condition and the same cutoff, and differ only in the handler:
 * RecordRemoveHandler first, then RecordPurgeHandler.
 */
package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;

import java.util.Date;

/**
 * 功能：无效的数据清理
 */

public final class InvalidDataCleanupTask extends ScheduledTask {

    /**
     * Kept in addition to what is passed to super, because execute and both query methods reach
     * the data manager and database through it.
     */
    private CrawlerContext context; 

    public InvalidDataCleanupTask(CrawlerContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public void execute(ScheduleBean scheduleBean) {
        AppLogger.info("Invalid data remove start.");
        
        this.removeInvalidUrlsOlderThanWeek();
        this.purgeFinishedCrawlLogsOlderThanWeek();
        
        // Runs only after both queries have returned, so it sees the state they leave behind.
        context.getDataManager().cleanup();
        
        AppLogger.info("Invalid data remove end.");
    }
    
    /**
     * 移除一周以前的记录
     */
    private void removeInvalidUrlsOlderThanWeek() {
        Date dateParam = DateUtil.daysFromNow(-7);       
        // The cutoff is the only parameter, and its position matches the single startTimeParam in
        // the where clause below.
        Object [] parameters = new Object [] { dateParam };
        
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setParameter("where", "createDate <= startTimeParam parameters java.util.Date startTimeParam");
        queryBuilder.setParameter("whereParams", parameters);
        queryBuilder.setHandler(new RecordRemoveHandler());
        context.getDatabase().getSession().execute(queryBuilder);
    }
    
    /**
     * Same condition and cutoff as removeInvalidUrlsOlderThanWeek; only the handler given to the
     * session differs.
     */
    private void purgeFinishedCrawlLogsOlderThanWeek() {
        Date dateParam = DateUtil.daysFromNow(-7);       
        Object [] parameters = new Object [] { dateParam };
        
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setParameter("where", "createDate <= startTimeParam parameters java.util.Date startTimeParam");
        queryBuilder.setParameter("whereParams", parameters);
        queryBuilder.setHandler(new RecordPurgeHandler());
        context.getDatabase().getSession().execute(queryBuilder);
    }
}
