/*
 * Re-crawls a site's stored URL records in response to a queued task message. handle parses the
 * message parameters and loads the site, then crawlSiteUrls pages through the site's URL records
 * in creation order, starting from an offset kept in the offset store. For each record it rotates
 * the md5 digest, bumps the fetch counter, saves the record and puts the URL on the site's crawl
 * queue. A run ends in one of three ways: the site's page limit is reached, it re-queues itself
 * through enqueueSiteCrawl with its running count and log ID, or the records run out and the
 * offset is reset. The log entry is created only once a first non-empty batch is found.
 */
package app.backup;

import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 重新抓取数据
 */
@SuppressWarnings("unused")
public final class CrawlDataHandler extends CommandHandler {

    /**
     * Shared context supplying every service, store and queue used here; set once by the
     * constructor.
     */
    private CrawlerContext services;

    public CrawlDataHandler(CrawlerContext context) {
        services = context;
    }

    @Override
    public void handle(CacheValue value) {
        TaskMessage message = (TaskMessage) value;
        Map<String, String> params = message.getParams();
        // Long.parseLong throws NumberFormatException when siteId is missing or not numeric, so a
        // message without a site fails here.
        Long siteId = Long.parseLong(params.get("siteId"));
        String crawlNumText = params.get("crawlNum");
        // Present only when an earlier run already created a log entry; a continuation reuses that
        // entry instead of creating another one.
        String logId = params.get("crawlDataLogId");
        Long crawlDataLogId = null;
        if (StringUtils.isNotEmpty(logId)) {
            crawlDataLogId = Long.parseLong(logId);
        }

        // 已采集页面数，未指定时为0
        Integer crawlNum = 0;
        // A missing or empty crawlNum starts the count at 0; a non-numeric value makes
        // Integer.valueOf throw.
        if (crawlNumText != null && !"".equals(crawlNumText)) {
            crawlNum = Integer.valueOf(crawlNumText);
        }

        if (siteId == null) {
            throw new BackupNotFoundException(Messages.get("crawldata.site.invalid"));
        }

        Crawler_SiteTable site = services.getSiteService().findById(siteId);
        if (site == null) {
            throw new BackupNotFoundException(Messages.get("site.not.found.id", siteId));
        }
        // 更新抓取信息
        crawlSiteUrls(site, crawlNum, crawlDataLogId);
    }

    /**
     * 重新抓取指定数量的URL
     *
     * @param site     采集配置
     * @param crawlNum 已采集的页面数量
     * @param logId    采集日志ID，为空时新建
     */
    private void crawlSiteUrls(Crawler_SiteTable site, Integer crawlNum, Long logId) {
        // Offset left by a previous run, so a continued run resumes where the last batch ended.
        int offset = services.getLoginState().getOffsetStore().getOffset(site.getId());
        // 每次处理的时候都是1000条记录
        Integer crawlNumLimit = site.getCrawlNumLimit(); // 采集语句中获取的最大条数

        int maxResult = 1000;
        // Batch size is the smaller of 1000 and a positive limit: a limit of 300 gives batches of
        // 300, while a limit of 5000, 0 or null gives 1000.
        if (crawlNumLimit != null && crawlNumLimit > 0 && maxResult > crawlNumLimit) {
            maxResult = crawlNumLimit;
        }

        String statusFilter = "";
        // Sites that allow repeat crawling take any record not marked invalid, whatever its
        // status; other sites take only status 0 records.
        if (site.isRepeat()) { //允许重复采集
            statusFilter = " & isInvalid==false";
        } else {
            statusFilter = " & status==0";
        }

        // 使用来源站点的URL
        boolean useValidate = false;
        Long siteId = null;
        // With an origin site set, URL records are read from that site instead, and useValidate is
        // passed on to every enqueue call.
        if (site.getUrlOriginSiteId() != null) {
            siteId = site.getUrlOriginSiteId();
            useValidate = true;
        } else {
            siteId = site.getId();
        }

        String siteFilter = " siteId==" + siteId;
        List<Object[]> rows;
        List<Long> ids;
        ConfigSource configSource = services.getConfigSource();
        CrawlUrlApi urlApi = services.getCrawlUrlApi();
        // 获取需要采集的URL
        String idQuery = "";
        do {
            idQuery = "select id, createDate from " + Crawler_CrawlUrlTable.class.getName() + " where " + siteFilter + statusFilter
                    + " order by createDate asc";
            // Reads only id and createDate for one page of the ordered result, from offset to
            // offset + maxResult.
            rows = configSource.queryRange(idQuery, offset, offset + maxResult);
            ids = new ArrayList<Long>();
            if (rows != null && !rows.isEmpty()) {
                for (Object[] row : rows) {
                    ids.add((Long) row[0]);
                }
            }
            // An empty page ends the loop and leads to the offset reset below.
            if (ids == null || ids.isEmpty()) {
                break;
            }
            // 0、保存日志
            if (logId == null) {
                String queueName = site.getQueueName();
                if (queueName == null || queueName.isEmpty()) {
                    queueName = services.getDnsCache().getDefaultQueueName();
                }
                // 创建队列日志
                logId = services.getCrawlLogApi().createLogEntry(site.getId(),
                        LogType.CRAWL.name(), queueName);
            }
            // Offset moves by the full batch size, not by the number of rows returned.
            offset += maxResult;
            // Running total across all runs of this crawl, because the count travels in the
            // re-queued message.
            crawlNum += ids.size();

            // 2、将URL加队列中
            final List<Crawler_CrawlUrlTable> urls = (List<Crawler_CrawlUrlTable>) (List) configSource.query(
                    "select from " + Crawler_CrawlUrlTable.class.getName()
                    + " where :p.contains(id) order by createDate asc", ids);
            for (Crawler_CrawlUrlTable crawlUrl : urls) {
                // 如果本次采集结果与上一次采集的结果不同，则更新本次采集的md5摘要
                if (crawlUrl.getNewMd5Digest() != null && !crawlUrl.getNewMd5Digest().equals(crawlUrl.getOldMd5Digest())) {
                    crawlUrl.setOldMd5Digest(crawlUrl.getNewMd5Digest());
                    int md5DigestUpdateCount = 1;
                    if (crawlUrl.getMd5DigestUpdateCount() != null) {
                        md5DigestUpdateCount += crawlUrl.getMd5DigestUpdateCount();
                    }
                    crawlUrl.setMd5DigestUpdateCount(md5DigestUpdateCount); // md5摘要更新的次数
                    crawlUrl.setMd5DigestUpdateDate(new Date());
                }
                // 更新采集次数
                if (crawlUrl.getFetchTimes() == null) {
                    crawlUrl.setFetchTimes(0);
                }
                // A null fetch count counts as 0, so the first fetch stores 1; the value is also
                // passed as the last enqueue argument.
                crawlUrl.setFetchTimes(crawlUrl.getFetchTimes() + 1);
                // 保存更新到URL采集信息
                urlApi.updateUrl(crawlUrl);

                // Example: skipRows 2 gives priority 3.
                int priority = 1 + site.getSkipRows();
                services.getSiteQueue().getCrawlData().enqueueCrawlData(site.getId(),
                        crawlUrl.getId(), null/* parentid */, crawlUrl.getUrl(), false,
                        useValidate, null, null, site.getQueueName(), logId,
                        0, priority, 0, site.getDelay(), 0, 0, crawlUrl.getFetchTimes());
            }

            // 3、判断采集配置中的采集信息是否采集完成或者采集超多限制
            if ((crawlNumLimit != null && crawlNumLimit > 0 && crawlNum >= crawlNumLimit)) {
                services.getLoginState().getOffsetStore().saveOffset(site.getId(), offset); // 保存偏移量
                return;
            }
            // 还有待采集的URL时，重新放入任务队列继续处理
            if (services.hasMoreUrls()) {
                services.getLoginState().getOffsetStore().saveOffset(site.getId(), offset); // 保存偏移量
                enqueueSiteCrawl(site.getId(), crawlNum, logId);
                return;
            }

        } while (true);

        // 判断采集配置中的采集信息是否采集完成
        if (logId == null && offset == 0) {
            AppLogger.warn(Messages.get("crawldata.site.notfound.urls", site.getName()));
        } else {
            services.getLoginState().getOffsetStore().saveOffset(site.getId(), 0); // 初始化偏移量
        }
    }

    /**
     * 放到队列中
     */
    public void enqueueSiteCrawl(Long siteId, Integer crawlNum, Long crawlDataLogId) {
        // Keys match those handle reads; crawlDataLogId is left out when there is no log yet, so
        // the next run creates one.
        Map<String, String> params = new HashMap<String, String>();
        params.put("siteId", String.valueOf(siteId));
        params.put("crawlNum", String.valueOf(crawlNum));
        if (crawlDataLogId != null) {
            params.put("crawlDataLogId", String.valueOf(crawlDataLogId));
        }
        TaskMessage message = TaskMessage.builder().action(ActionType.CRAWL_SITE)
                .queue(Priority.DEFAULT.name()).params(params).build();
        getTaskQueue().add(message);
    }

    @Override
    protected TaskQueue getTaskQueue() {
        return services.getTaskStore().getTaskQueue();
    }
}
