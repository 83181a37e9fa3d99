package app.backup;

import com.soso.crawler.model.Crawler_SiteTable;

/**
 * Fetches a crawl task's page, retrying or recording it when the fetch fails, and queues a site's crawl.
 */
public interface SiteRepository {
  /**
   * 抓取任务的页面
   *
   * @param siteType
   *          站点类型
   * @param queueName
   *          队列名称
   */
  String fetchPage(SiteType siteType, String queueName);

  /**
   * 重新排队抓取，或记录最终失败
   *
   * @param siteType
   *          站点类型
   * @param siteId
   *          站点ID
   * @param queueName
   *          队列名称
   */
  boolean retryOrRecordFailure(SiteType siteType, Long siteId, String queueName, Integer status, boolean doReset);

  /**
   * Takes the whole site table row rather than individual fields.
   */
  void queueSiteCrawl(Crawler_SiteTable site);
}
