package app.backup;

import com.soso.crawler.model.Crawler_DeployTable;

/**
 * One deploy target as the deployer reads it: the group key (site, rules version, when), the
 * type, and where to deliver (url, or for type "4" the target site and the record naming the URL).
 */
public class DeployTarget {

	private Long deployId;
	private String deployType;
	private Long siteId;
	private Long rulesVer;
	/**
	 * Together with siteId and rulesVer it forms the group key. Targets sharing all three belong
	 * to one group.
	 */
	private String whenKey;
	private String siteName;
	private Long targetSiteId;
	private String urlParamName;
	private String url;

	/**
	 * Each field is read once here. Later setter calls on the table do not change this target.
	 */
	public DeployTarget(Crawler_DeployTable table) {
		this.deployId = table.getId();
		this.deployType = table.getDeployType();
		this.siteId = table.getSiteId();
		this.rulesVer = table.getRulesVerId();
		this.whenKey = table.getWhenKey();
		this.siteName = table.getName();
		this.targetSiteId = table.getTargetSiteId();
		this.urlParamName = table.getUrlParamName();
		this.url = table.getUrl();
	}

	public Long getDeployId() {
		return deployId;
	}

	public String getDeployType() {
		return deployType;
	}

	public Long getSiteId() {
		return siteId;
	}

	public Long getRulesVer() {
		return rulesVer;
	}

	public String getWhenKey() {
		return whenKey;
	}

	public String getSiteName() {
		return siteName;
	}

	public Long getTargetSiteId() {
		return targetSiteId;
	}

	public String getUrlParamName() {
		return urlParamName;
	}

	public String getUrl() {
		return url;
	}
}
