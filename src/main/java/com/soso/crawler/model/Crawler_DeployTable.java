/*
 * JDO entity describing one deploy target of a site, keyed by site, rules version and a string
 * key. It holds a type string choosing the deploy behaviour, a 4000-character URL, a target site
 * id, a parameter name and a status string.
 */
package com.soso.crawler.model;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A deploy target of a site's crawl data: type "4" queues a record's URL for another site, the other types POST the records to url.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_DeployTable {

	/**
	 * Datastore-generated when the row is first saved.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Long siteId;
	private Long rulesVerId;
	/**
	 * Plain string matched against the deploy queue's own key field; exact equality is needed for
	 * the two to pair up.
	 */
	private String whenKey;
	private String name;
	/**
	 * Kept as a String, so type checks compare text such as "4" and not an int; a value of 4 as a
	 * number would not match.
	 */
	private String deployType;
	/**
	 * Column limited to 4000 characters.
	 */
	@Column(length = 4000)
	private String url;
	/**
	 * Only meaningful for the type that forwards to another site; other types can leave it null.
	 */
	private Long targetSiteId;
	private String urlParamName;
	private String status;

	public Crawler_DeployTable() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public Long getRulesVerId() {
		return rulesVerId;
	}

	public void setRulesVerId(Long rulesVerId) {
		this.rulesVerId = rulesVerId;
	}

	public String getWhenKey() {
		return whenKey;
	}

	public void setWhenKey(String whenKey) {
		this.whenKey = whenKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeployType() {
		return deployType;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getTargetSiteId() {
		return targetSiteId;
	}

	public void setTargetSiteId(Long targetSiteId) {
		this.targetSiteId = targetSiteId;
	}

	public String getUrlParamName() {
		return urlParamName;
	}

	public void setUrlParamName(String urlParamName) {
		this.urlParamName = urlParamName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
