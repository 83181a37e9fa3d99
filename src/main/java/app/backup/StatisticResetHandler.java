/*
 * Handles statistic reset messages one step at a time, queueing each next step as a new
 * ResetMessage on the task queue. A reset begins with dataRemoved false, and that step deletes the
 * stored statistic rows; it is queued again until a delete removes nothing, and then it continues
 * with dataRemoved true. In that phase each step counts one page of rows from the target table and
 * queues the next page; when a page comes back empty, or paging is off, it stores a CrawlPage with
 * the total count. All of a step's state travels as string parameters on the message.
 */
package app.backup;

import com.soso.common.jdo.model.StatisticTable;

public final class StatisticResetHandler extends CommandHandler {
    public static String VALUE_YES = "YES";
    public static String VALUE_NO = "NO";
    private CrawlerContext context;

    public StatisticResetHandler(CrawlerContext context) {
        this.context = context;
    }

    @Override
    public void handle(CacheValue cacheValue) {
        // The cast requires a ResetMessage; every parameter is a string and is parsed back here.
        ResetMessage msg = (ResetMessage)cacheValue;
        final Boolean dataRemoved = Boolean.valueOf(msg.getParam("dataRemoved"));
        final String tableName = msg.getParam("tableName");
        final String statisticType = msg.getParam("statisticType");
        final String remark = msg.getParam("remark");
        // startIndex and count must be present, because Integer.valueOf throws
        // NumberFormatException on null, while a missing dataRemoved reads as false.
        final Integer startIndex = Integer.valueOf(msg.getParam("startIndex"));
        final String condition = msg.getParam("condition");
        final String siteIdValue = msg.getParam("siteId");
        Long siteId = null;
        // siteId is sent only when it is set, so its absence means no site filter.
        if (siteIdValue != null) {
            siteId = Long.valueOf(siteIdValue);
        }
        processReset(startIndex, dataRemoved, siteId, tableName, statisticType, remark, Integer.valueOf(msg.getParam("count")), condition);
    }

    private void processReset(Integer startIndex, Boolean dataRemoved, Long siteId, String tableName, String statisticType, String remark, Integer count, String condition) {
        Boolean add;
        // Delete phase: if isStatisticAbsent deleted rows, this step is queued again with
        // dataRemoved false; once nothing is deleted, the next step runs with dataRemoved true.
        if (!dataRemoved.booleanValue()) {
            if (isStatisticAbsent(siteId, statisticType)) {
                add = Boolean.valueOf(true);
            } else {
                add = Boolean.valueOf(false);
            }
            dispatchReset(startIndex, add, siteId, tableName, statisticType, remark, count, condition);
            return;
        }
        // Example: table T, siteId 5 and condition c give "select from T where siteId==5 && c";
        // without a site, the condition follows " where " directly.
        String query = "select from " + tableName;
        String condSep = " where ";
        if (siteId != null) {
            query = query + condSep + "siteId==" + siteId;
            condSep = " && ";
        }
        if (condition != null) {
            query = query + condSep + condition;
        }
        // Example, if each range returns its rows: with batch size 100, 250 matching rows and
        // count 0, the steps at 0, 100 and 200 add 100, 100 and 50, and the step at 250 reads
        // nothing and records count 250.
        if (this.context.getBatchSize() > 0) {
            int pageEnd = startIndex.intValue() + this.context.getBatchSize();
            int addedCount = this.context.getConfigSource().queryRange(query, startIndex, pageEnd).size();
            if (addedCount > 0) {
                // More rows remain: queue the next page of the reset
                dispatchReset(startIndex.intValue() + addedCount, dataRemoved, siteId, tableName, statisticType, remark, count + addedCount, condition);
                return;
            }
        } else {
            // Without paging, one count query supplies the total and replaces the count that was
            // passed in.
            count = this.context.getConfigSource().count(query);
        }
        // Reached after the final empty page or the single count, and records the result for the
        // statistic type as a CrawlPage.
        CrawlPage pg = new CrawlPage();
        pg.setCount(count);
        pg.setStatisticType(statisticType);
        pg.setRemark(remark);
        pg.setDataRemoved(true);
        this.context.getPageStore().addPage(pg);
        AppLogger.info("Reset statistic completed [" + statisticType + "].");
    }

    private boolean isStatisticAbsent(Long siteId, String statisticType) {
        // Deletes every statistic row of this type, narrowed to the site's remark when siteId is
        // set; the statistic counts as absent only when the delete returns no positive count.
        String query = "select from " + StatisticTable.class.getName() + " where statisticType=='" + statisticType + "'";
        if (siteId != null) {
            query = query + "  & remark=='" + siteId + "'";
        }
        if (this.context.getConfigSource().deleteRange(query, 0, Long.MAX_VALUE) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Starts a reset at index 0 in the delete phase with no extra condition; the work happens only
     * when the queued message is handled.
     */
    public void reset(Long siteId, String tableName, String statisticType, String remark, Integer count) {
        dispatchReset(0, false, siteId, tableName, statisticType, remark, count, null);
    }

    public void resetStatistic(Long siteId, String tableName, String statisticType, String remark, Integer count, String condition) {
        dispatchReset(0, false, siteId, tableName, statisticType, remark, count, condition);
    }

    // Queues a statistic reset message on the task queue
    private void dispatchReset(Integer startIndex, Boolean dataRemoved, Long siteId, String tableName, String statisticType, String remark, Integer count, String condition) {
        // A missing siteId is left out and other nulls are stored as given; startIndex,
        // dataRemoved and count must not be null, since toString is called on them.
        ResetMessage reset = new ResetMessage(ActionType.STATISTIC_RESET, Priority.DEFAULT.name());
        reset.putParam("condition", condition);
        reset.putParam("startIndex", startIndex.toString());
        reset.putParam("dataRemoved", dataRemoved.toString());
        if (siteId != null) {
            reset.putParam("siteId", siteId.toString());
        }
        reset.putParam("tableName", tableName);
        reset.putParam("statisticType", statisticType);
        reset.putParam("count", count.toString());
        reset.putParam("remark", remark);
        this.context.getTaskStore().getTaskQueue().add(reset);
    }

    @Override
    protected TaskQueue getTaskQueue() {
        return this.context.getTaskStore().getTaskQueue();
    }
}
