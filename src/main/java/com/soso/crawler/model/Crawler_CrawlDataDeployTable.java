/*
 * JDO entity for one failed deploy attempt waiting to be retried. It points back to the crawl data
 * row and its task log by plain id values and carries a string status and a failure counter.
 */
package com.soso.crawler.model;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A crawl data row whose deploy failed, kept to be deployed again; keyed like its targets by site, rules version and when.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_CrawlDataDeployTable {

	/**
	 * Generated by the datastore on first persist.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Long siteId;
	private Long rulesVerId;
	/**
	 * A string key matched against the deploy target's own key; both sides are plain strings, so
	 * the match is exact and case-sensitive if done with equals.
	 */
	private String when;
	/**
	 * Ids of the data row and its log, kept as plain Long columns; nothing here keeps them
	 * consistent with the rows they name.
	 */
	private Long crawlDataId;
	private Long crawlDataLogId;
	private String status;
	/**
	 * Boxed and null on a fresh instance, so incrementing it as getFailTimes() + 1 throws
	 * NullPointerException until it has been set once, for example to 0.
	 */
	private Integer failTimes;

	public Crawler_CrawlDataDeployTable() {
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

	public String getWhen() {
		return when;
	}

	public void setWhen(String when) {
		this.when = when;
	}

	public Long getCrawlDataId() {
		return crawlDataId;
	}

	public void setCrawlDataId(Long crawlDataId) {
		this.crawlDataId = crawlDataId;
	}

	public Long getCrawlDataLogId() {
		return crawlDataLogId;
	}

	public void setCrawlDataLogId(Long crawlDataLogId) {
		this.crawlDataLogId = crawlDataLogId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getFailTimes() {
		return failTimes;
	}

	public void setFailTimes(Integer failTimes) {
		this.failTimes = failTimes;
	}
}
