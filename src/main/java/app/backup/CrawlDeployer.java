/*
 * Pushes stored crawl data records to their configured deploy targets and records per-target
 * outcomes in each record's deploy log, a ";"-separated list of "deployId:status:millis" entries.
 * Bulk runs page through crawl data or pending deploy-table rows 50 at a time, check the context's
 * cancellation flag, and enqueue a resume offset on the deploy queue when cancelled. Single-record
 * entry points cover test deploys and manual pushes to a site's active targets. Each route ends in
 * runDeploy, which hands work to DeployExecutor and turns exceptions into a failed DeployResult.
 */
package app.backup;

import com.soso.crawler.bean.DataBean;
import com.soso.crawler.model.Crawler_CrawlDataDeployTable;
import com.soso.crawler.model.Crawler_CrawlDataTable;
import com.soso.crawler.model.Crawler_DeployTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crawl data deploy API实现
 */
public final class CrawlDeployer implements CrawlDeployApi {

    /**
     * Supplies every service, queue, counter and the cancellation flag; methods fetch services
     * from it on each call rather than caching them.
     */
    private CrawlerContext context;

    public CrawlDeployer(CrawlerContext context) {
        this.context = context;
    }

    @Override
    public void deployCrawlData(int offset, Long siteId, String when, String dataLogId) {
        // With no targets for this site and trigger, nothing is read or deployed and no resume
        // offset is enqueued.
        List<DeployTarget> deployTargets = context.getDeployConfigService().listDeployTargets(siteId, when);

        if (deployTargets != null && !deployTargets.isEmpty()) {
            // Each page asks for the range offset..offset+step, so offset 100 reads 100..150 and
            // the next page starts at 150.
            int step = 50, toIndex;
            CrawlDataService crawlDataService = context.getCrawlDataService();
            List<Crawler_CrawlDataTable> crawlDataList;

            //deploy one by one
            while (true) {
                toIndex = offset + step;
                crawlDataList = crawlDataService.listCrawlDataRange(siteId, offset, toIndex);
                // A null or empty page means the data is exhausted and ends the run.
                if (crawlDataList == null || crawlDataList.isEmpty()) {
                    break;
                }
                for (Crawler_CrawlDataTable cd : crawlDataList) {
                    deployTable(cd, null, deployTargets, null, null);
                    // Checked after each record so a cancel stops within a page, not only between
                    // pages.
                    if (context.isCancelled()) {
                        break;
                    }
                }
                if (context.isCancelled()) {
                    //record the next deploy offset
                    context.getSiteQueue().getDeploy().enqueue(toIndex, siteId, dataLogId, true);
                    break;
                }
                offset = toIndex;
            }

            AppLogger.info("Data deploy finished.");
        }
    }

    @Override
    public void deployPendingRecords(int offset) {
        // Called with null site and trigger to get every active target across all sites.
        List<DeployTarget> activeTargets = context.getDeployConfigService().listDeployTargets(null, null),
                targets;
        if (activeTargets != null && !activeTargets.isEmpty()) {
            Map<String, List<DeployTarget>> map = new HashMap<>();
            String key;
            for (DeployTarget dt : activeTargets) {
                // Groups targets by site, rules version and trigger key; a deploy-table row is
                // matched to its group through the same three-part string.
                key = new StringBuilder()
                        .append(dt.getSiteId())
                        .append(">")
                        .append(dt.getRulesVer())
                        .append(">")
                        .append(dt.getWhenKey())
                                .toString();
                // Reuses the list for a repeated key, so several targets sharing one key all end
                // up in one group.
                targets = map.containsKey(key) ? map.get(key) : new ArrayList<>();
                map.put(key, targets);
                targets.add(dt);
            }

            int step = 50, toIndex, gone;
            CrawlDataService crawlDataService = context.getCrawlDataService();
            DeployTableService crawlDataDeployService = context.getDeployTableService();
            List<Crawler_CrawlDataDeployTable> deployTables;
            Crawler_CrawlDataTable cd;

            while (true) {
                toIndex = offset + step;
                deployTables = crawlDataDeployService.listDeployTableRange(offset, toIndex);
                if (deployTables == null || deployTables.isEmpty()) {
                    // Returning here skips the offset save below, so that save only happens when
                    // the loop breaks on cancellation.
                    return;
                }
                // Rows removed or marked done leave the listing, so the next page starts that many
                // rows earlier.
                gone = 0;
                for (Crawler_CrawlDataDeployTable cdd : deployTables) {
                    // Built from the row's siteId, rulesVerId and when; their string forms must
                    // equal the target's siteId, rulesVer and whenKey for the row to find a group.
                    key = new StringBuilder()
                            .append(cdd.getSiteId())
                            .append(">")
                            .append(cdd.getRulesVerId())
                            .append(">")
                            .append(cdd.getWhen())
                                    .toString();

                    // No group means no active target matches this row any more.
                    targets = map.get(key);

                    //delete invalid deploy table
                    if (targets == null) {
                        crawlDataDeployService.removeDeployTable(cdd);
                        gone++;
                    } else {
                        // A row whose crawl data no longer exists cannot be deployed and is
                        // removed as well.
                        cd = crawlDataService.findCrawlDataById(cdd.getCrawlDataId());
                        if (cd == null) {
                            crawlDataDeployService.removeDeployTable(cdd);
                            gone++;
                        } else {
                            // Passing the row lets deployTable mark it done on full success or
                            // failed on the first failing target.
                            deployTable(cd, null, targets, cdd.getCrawlDataLogId(), cdd);
                            // Only rows now marked DONE leave the listing; failed rows stay and
                            // are counted as still present.
                            if (DeployTableService.DONE.equals(cdd.getStatus())) {
                                gone++;
                            }
                        }
                    }
                }
                // Example: page 0..50 with 3 rows removed and 10 marked done gives gone 13, so
                // toIndex becomes 37 and the next page starts at 37.
                toIndex -= gone;
                if (context.isCancelled()) {
                    break;
                }
                offset = toIndex;
            }

            //save the deploy offset
            context.getSiteQueue().getDeploy().enqueue(toIndex, null, null, false);
        }
    }

    @Override
    public String testDeploy(Long crawlDataId, Long deployId) {
        DeployConfigService deployConfigService = context.getDeployConfigService();
        // Resolves the stored deploy configuration into the DeployTarget form that the executor
        // consumes.
        Crawler_DeployTable deployTable = deployConfigService.findDeployTable(deployId);
        DeployTarget dt = deployConfigService.toDeployTarget(deployTable);
        DeployResult result;
        Crawler_CrawlDataTable cd = context.getCrawlDataService().findCrawlDataById(crawlDataId);
        if (cd != null) {
            String url = cd.getCrawlUrl(),
                    digest = cd.getMd5Digest();
            Long crawlUrlId = cd.getCrawlUrlId();
            String json = cd.getData().getValue();
            // Missing fetch count or order index is treated as 0.
            int fetchTimes = cd.getFetchTimes() == null ? 0 : cd.getFetchTimes(), orderIndex = cd.getOrderIndex() == null ? 0 : cd.getOrderIndex();
            // The record's stored JSON is parsed into name/value beans, the form every deploy path
            // passes on.
            List<DataBean> records = new JsonUtil<List<DataBean>>(){}.fromJson(json);
            result = runDeploy(null, null, crawlUrlId, records, url, digest, dt, fetchTimes, orderIndex, null);
        } else {
            // Without crawl data the executor runs with placeholder url and digest text and no
            // records; this call is not wrapped like runDeploy, so an exception propagates to the
            // caller.
            result = new DeployResult();
            DeployExecutor.execute(null, result, context, null, "Deploy test", null, dt, "Deploy test dataDigest", 0, 0, null);
        }

        return result.getMessage();
    }

    @Override
    public String deployToActiveSites(Long siteId, Long crawlDataId) {
        DeployConfigService deployConfigService = context.getDeployConfigService();
        // Only deploy configurations in ACTIVE status for this site are used.
        List<Crawler_DeployTable> deployTableList = deployConfigService.listDeployTablesByStatus(siteId, DeployStatus.ACTIVE.name(), null);
        if (deployTableList == null || deployTableList.isEmpty()) {
            return Messages.get("crawldata.notfound.deploy");
        }
        CrawlDataService crawlDataService = context.getCrawlDataService();
        Crawler_CrawlDataTable cd = crawlDataService.findCrawlDataById(crawlDataId);
        if (cd == null) {
            return Messages.get("crawldata.notfound", crawlDataId);
        }
        String url = cd.getCrawlUrl(),
                digest = cd.getMd5Digest();
        Long crawlUrlId = cd.getCrawlUrlId();
        String json = cd.getData().getValue();
        int fetchTimes = cd.getFetchTimes() == null ? 0 : cd.getFetchTimes(), orderIndex = cd.getOrderIndex() == null ? 0 : cd.getOrderIndex();
        List<DataBean> records = new JsonUtil<List<DataBean>>(){}.fromJson(json);
        String msg = "";
        int st;
        String newLog = "", uLog = null;
        for (int len = deployTableList.size(), i = 0; i < len; i++) {
            DeployTarget dt = deployConfigService.toDeployTarget(deployTableList.get(i));
            // No crawl data log id is passed, so the executor receives null for it.
            DeployResult result = runDeploy(crawlDataId, siteId, crawlUrlId, records, url, digest, dt, fetchTimes, orderIndex, null);
            if (result.isSuccess()) {
                st = 1;
                // The message is HTML, one line per target with a green success or red failure
                // span, joined by "<br/>".
                msg += Messages.get("deployData.to") + dt.getSiteName() + "，<span style='color:#00FC00;'>success</span>";
            } else {
                st = -1;
                msg += Messages.get("deployData.to") + dt.getSiteName() + "，<span style='color:#FD4343;'>failure，message：" + result.getMessage() + "</span>";
            }

            msg += "<br/>";
            // Adds a ";" separator before every entry but the first, e.g. "12:1:1700;13:-1:1800".
            uLog = uLog != null && uLog.length() > 0 ? uLog + ";" : "";
            uLog += dt.getDeployId() + ":" + st + ":" + System.currentTimeMillis();

            // Stops at the first failed target, so later targets are neither deployed nor logged.
            if (st == -1) {
                break;
            }
        }
        if (uLog != null) {
            newLog += uLog;
        }

        // The record's deploy log is replaced with only this call's entries; earlier entries are
        // not kept.
        crawlDataService.updateDeployLog(cd, newLog);
        return msg;
    }

    @Override
    public void deployToSites(Long crawlDataId, String when,
                              List<DeployTarget> deployTargets, Long crawlDataLogId) {
        CrawlDataService crawlDataService = context.getCrawlDataService();
        Crawler_CrawlDataTable cd = crawlDataService.findCrawlDataById(crawlDataId);
        // Deploys with a trigger key but no deploy-table row, so a failure creates a new failure
        // record.
        deployTable(cd, when, deployTargets, crawlDataLogId, null);
    }

    private void deployTable(Crawler_CrawlDataTable cd,
                             String when,
                             List<DeployTarget> deployTargets,
                             Long crawlDataLogId,
                             Crawler_CrawlDataDeployTable cdd) {
        String url = cd.getCrawlUrl(),
                digest = cd.getMd5Digest();
        Long crawlUrlId = cd.getCrawlUrlId();
        String json = cd.getData().getValue();
        Long siteId = cd.getSiteId(), cdId = cd.getId();
        CrawlDataService crawlDataService = context.getCrawlDataService();
        int fetchTimes = cd.getFetchTimes() == null ? 0 : cd.getFetchTimes(), orderIndex = cd.getOrderIndex() == null ? 0 : cd.getOrderIndex();
        List<DataBean> records = new JsonUtil<List<DataBean>>(){}.fromJson(json);

        // uLog collects the prior successful entries only; deployLog maps each prior deploy id to
        // its status.
        String uLog = "", cdLog = cd.getDeployLog();
        boolean success = true;
        Map<Long, String> deployLog = new HashMap<>();
        if (cdLog != null) {
            String[] entries = cdLog.split(";");
            String[] fields;

            if (entries != null && entries.length > 0) {
                for (String log : entries) {
                    // Entries with fewer than two ":" fields are ignored; for a repeated deploy id
                    // the later entry's status wins.
                    fields = log.split(":");
                    if (fields != null && fields.length > 1) {
                        // Failed prior entries are not carried into uLog, so the rewritten log
                        // drops them; e.g. "5:1:t1;6:-2:t2" keeps only "5:1:t1".
                        if ("1".equals(fields[1])) {
                            uLog = uLog != null && uLog.length() > 0 ? uLog + ";" : "";
                            uLog += log;
                        }
                        deployLog.put(Long.valueOf(fields[0]), fields[1]);
                    }
                }
            }
        }

        DeployResult result;
        DeployTableService deployTableService = context.getDeployTableService();

        for (DeployTarget dt : deployTargets) {
            //Deploy successful, don't need deploy again
            if (deployLog.containsKey(dt.getDeployId()) && "1".equals(deployLog.get(dt.getDeployId()))) {
                continue;
            }
            // Deploy type "4" submits a URL taken from the records as a new crawl URL instead of
            // deploying the record.
            if ("4".equals(dt.getDeployType())) {
                result = deployByUrl(dt, records, cdId, crawlDataLogId);
            } else {
                result = deployRecord(cdId, siteId, crawlUrlId, records, url, digest, dt, when, crawlDataLogId, fetchTimes, orderIndex);
            }
            // Every new entry is appended after the kept successes, e.g. "5:1:t1;6:1:now".
            uLog = uLog.length() > 0 ? uLog + ";" : "";
            if (result.isSuccess()) {
                uLog += dt.getDeployId() + ":1:" + System.currentTimeMillis();
            } else {
                success = false;
                // A failure is logged with status -2, which the skip check above does not treat as
                // done, so the target is tried again next time.
                uLog += dt.getDeployId() + ":-2:" + System.currentTimeMillis();
                //Deploy failed, record the failure
                if (cdd != null) {
                    // A known deploy-table row is marked failed; otherwise a new failure row is
                    // recorded under the target's rules version and trigger key for
                    // deployPendingRecords to retry.
                    deployTableService.markDeployFailed(cdd);
                } else {
                    deployTableService.recordDeployFailure(cdId, siteId, crawlDataLogId, dt.getRulesVer(), dt.getWhenKey());
                }
                // The first failure ends the loop, leaving remaining targets for a later run.
                break;
            }
        }

        // A row is marked done only when no target failed, including when all targets were skipped
        // as already deployed.
        if (success && cdd != null) {
            deployTableService.markDeployDone(cdd);
        }

        // Written even on failure, so successes made before the failing target are remembered.
        crawlDataService.updateDeployLog(cd, uLog);
    }

    /**
     * Deploy url directly
     */
    private DeployResult deployByUrl(DeployTarget dt, List<DataBean> records, Long crawlDataId, Long crawlDataLogId) {
        Map<String, String> map = new HashMap<>();
        if (records != null) {
            for (DataBean db : records) {
                // Beans with the same name overwrite each other, so the last value wins.
                map.put(db.getName(), db.getValue());
            }
        }

        DeployResult result = new DeployResult();
        CrawlUrlApi crawlUrlRpc = context.getCrawlUrlApi();
        Long siteId = dt.getTargetSiteId();
        // The URL is the record value named by the target's URL parameter; only values starting
        // with "http" in any case are submitted.
        String url = map.get(dt.getUrlParamName());
        if (url != null && !"".equals(url) && url.toLowerCase().startsWith("http")) {
            try {
                // Without a crawl data log id nothing is saved, yet the result is still marked
                // successful.
                if (crawlDataLogId != null) {
                    crawlUrlRpc.saveUrl(url, siteId, crawlDataLogId.longValue(), crawlDataId, null);
                    // Counts the submitted URL against the crawl data log id under the PS cache
                    // type.
                    context.getUrlCounter().increment(1, CacheType.PS.name(), String.valueOf(crawlDataLogId));
                }
                result.setSuccess(true);
            } catch (Exception ex) {
                AppLogger.warn("url:" + url
                        + ", siteId:" + siteId
                        + ", crawlDataLogIdv:" + crawlDataLogId);
                ErrorLogger.logError(ex);
                result.setSuccess(false);
            }
        }

        return result;
    }

    private DeployResult deployRecord(Long crawlDataId,
                                      Long siteId,
                                      Long crawlUrlId,
                                      List<DataBean> records,
                                      String url,
                                      String digest,
                                      DeployTarget dt,
                                      String when,
                                      Long crawlDataLogId,
                                      int fetchTimes,
                                      int orderIndex) {
        // On success with a log id, the same PS counter used for URL deploys is incremented.
        DeployResult result = runDeploy(crawlDataId, siteId, crawlUrlId, records, url, digest, dt, fetchTimes, orderIndex, crawlDataLogId);
        String msg = null;
        if (result.isSuccess()) {
            if (crawlDataLogId != null) {
                context.getUrlCounter().increment(1, CacheType.PS.name(), String.valueOf(crawlDataLogId));
            }
            msg = Messages.get("deployData.to") + dt.getSiteName() + "，<span style='color:#00FC00;'>success</span>";
        } else {
            msg = Messages.get("deployData.to") + dt.getSiteName() + "，<span style='color:#FD4343;'>failure，message：" + result.getMessage() + "</span>";
        }

        // The message is only logged here; the caller reads result.getMessage() for details.
        AppLogger.debug(msg);

        // A trigger key also appends the message to that site's fallback log.
        if (when != null) {
            context.getFallbackConfig().appendLog(siteId, when, msg);
        }

        return result;
    }

    private DeployResult runDeploy(Long crawlDataId,
                                   Long siteId,
                                   Long crawlUrlId,
                                   List<DataBean> records,
                                   String url,
                                   String digest,
                                   DeployTarget dt,
                                   int fetchTimes,
                                   int orderIndex,
                                   Long crawlDataLogId) {
        DeployResult result = new DeployResult();
        try {
            // Any exception the executor throws is caught below, so callers always get a
            // DeployResult back.
            DeployExecutor.execute(
                    crawlDataId,
                    result, context, crawlUrlId, url, records, dt, digest, fetchTimes, orderIndex, crawlDataLogId
            );
        } catch (Exception ex) {
            ErrorLogger.logError(ex);
            String msg = ex.getMessage();
            // Exceptions without a message fall back to toString so the failure text is never
            // null.
            if (msg == null) {
                msg = ex.toString();
            }

            result.setSuccess(false);
            result.setMessage(msg);
        }
        return result;
    }

}
