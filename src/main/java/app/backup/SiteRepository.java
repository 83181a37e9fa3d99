package app.backup;

import com.soso.crawler.model.Crawler_SiteTable;

/**
 * Stores and looks up site records keyed by site type and name.
 */
public interface SiteRepository {
  /**
   * 根据站点类型和名称查询站点
   *
   * @param siteType
   *          站点类型
   * @param siteName
   *          站点名称
   */
  String findSiteValue(SiteType siteType, String siteName);

  /**
   * 保存站点记录
   *
   * @param siteType
   *          站点类型
   * @param siteId
   *          站点ID
   * @param siteName
   *          站点名称
   */
  boolean saveSiteRecord(SiteType siteType, Long siteId, String siteName, Integer globalId, boolean override);

  /**
   * Takes the whole site table row rather than individual fields.
   */
  void updateSite(Crawler_SiteTable site);
}
