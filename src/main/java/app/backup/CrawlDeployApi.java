package app.backup;

import java.util.List;

/**
 * Deploys crawl data rows to the deploy targets of their site.
 */
public interface CrawlDeployApi {

	/**
	 * siteId is boxed and, like when and dataLogId, may be null.
	 */
	void deployCrawlData(int offset, Long siteId, String when, String dataLogId);

	void deployPendingRecords(int offset);

	String testDeploy(Long crawlDataId, Long deployId);

	String deployToActiveSites(Long siteId, Long crawlDataId);

	void deployToSites(Long crawlDataId, String when, List<DeployTarget> deployTargets, Long crawlDataLogId);
}
