/*
 * Builds query strings over stored site configurations and writes imported site records back.
 * saveSites runs a query and saves each site it returns, either onto a given target ID or onto an
 * existing site with the same name, and otherwise as a new record. Referenced request and plugin
 * IDs are translated through idMappings, and each old-to-new site ID pair is recorded there for
 * later import steps. importSites passes straight on to doImport.
 */
package app.backup;

import com.soso.crawler.model.Crawler_SiteTable;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * URL采集配置持久化
 */
@SuppressWarnings({ "cast", "unchecked", "rawtypes" })
public final class CrawlSiteStore extends DaoBase implements SiteStore {

    public static final String CLASS_NAME = Crawler_SiteTable.class.getName();

    public String getClassName() {
        return CLASS_NAME;
    }

    // With a null id the query has no where clause and selects every site.
    public String selectQuery(Long id) {
        String query = "select from " + getClassName();
        if (id != null) {
            query += " where id==" + id;
        }
        return query;
    }

    // The ids argument does not appear in the text; the :p placeholder must be bound to the ID
    // list when the query runs.
    public String selectByIdsQuery(Long[] ids) {
        return "select from " + getClassName() + " where :p.contains(id)";
    }

    public void importSites(ImportContext ctx, Long[] ids,
                            Map<String, Integer> importOptions, boolean backup) throws IOException,
            StoreException {
        doImport(ctx, ids, importOptions);
    }

    // A non-null targetId forces every imported record onto that target ID. Otherwise a record is
    // matched by name, updated if found and inserted if not.
    public void saveSites(String query, Long targetId, Map<String, Map<Long, Long>> idMappings) throws StoreException {
        List<Crawler_SiteTable> sites = executeQuery(query);
        if (sites == null || sites.isEmpty()) {
            return;
        }
        // 待重新保存的记录
        SiteService dao = services.getSiteService();
        ConfigSource configSource = services.getConfigSource();
        String className = getClassName();
        Long originalId = null;
        Long siteId = null;
        Long pluginId = null;
        Long urlCheckId = null;
        for (Crawler_SiteTable site : sites) {
            // Captured before the ID is overwritten below, so the mapping can link the source ID
            // to the saved one.
            originalId = site.getId(); // 保存原ID
            // 判断是否覆盖同ID的内容
            if (targetId != null) {
                site.setId(targetId);
                Crawler_SiteTable existing = configSource.findById(Crawler_SiteTable.class, targetId);
                // Overwriting a target keeps that target's existing name.
                if (existing != null) { // 如果目标记录存在，则将采集名称设置为目标记录名称
                    site.setName(existing.getName());
                }
            } else {
                // 判断是否已有同名的采集配置记录，有则修改，没有则创建
                String allQuery = selectQuery(null); // 全量查询
                // If several sites share the name, the first one returned is updated.
                List<Crawler_SiteTable> sameNameSites = (List<Crawler_SiteTable>) configSource.query(
                        allQuery + " where :p.contains(name)", Collections.singletonList(site.getName()));
                if (sameNameSites != null && !sameNameSites.isEmpty()) {
                    site.setId(sameNameSites.get(0).getId());
                } else {
                    // A null ID sends the record down the insert branch below.
                    site.setId(null);
                }
            }

            // HttpRequestID
            siteId = mapId(HttpRequestType.CLASS_NAME, idMappings,
                    site.getHttpRequestId());
            if (siteId != null) {
                site.setHttpRequestId(siteId);
            }
            // UrlfetchPluginID
            pluginId = mapId(UrlfetchPluginType.CLASS_NAME, idMappings,
                    site.getUrlfetchPluginId());
            if (pluginId != null) {
                site.setUrlfetchPluginId(pluginId);
            }
            // UrlCheckId
            urlCheckId = site.getUrlCheckId();
            // The URL check ID is not carried on the saved record; its old value is recorded in
            // the mapping after the save instead.
            site.setUrlCheckId(null); // UrlCheckId为Long类型的ID
            // 立即失效
            site.setCacheMd5Digest(null);
            // Both dates are set to the same import time, whether the record is inserted or
            // updated.
            site.setCreateDate(new Date());
            site.setUpdateDate(site.getCreateDate());
            if (site.getId() == null) {
                dao.insert(site);
            } else {
                dao.update(site); // 与目标记录相同，替换目标记录
            }

            // Read back after the save, so for inserts it is the ID the DAO assigned.
            siteId = site.getId(); // 新保存的记录ID
            // 保存目标记录新旧ID映射关系
            saveMapping(idMappings, className, originalId, siteId);
            if (urlCheckId != null) {
                // 所关联的URL检查配置
                saveMapping(idMappings, "_MAP_SITE_CHECK_ID", urlCheckId, siteId);
            }

        } // end for
        // Not reached when the query returned nothing, because of the early return above.
        finishImport();
    }
}
