/*
 * JDO entity holding one crawl site's configuration, and also the SiteEntity type used elsewhere.
 * Flags and skipRows are primitives, so they default to false and 0 and are never null. The
 * limits, delay and referenced ids are boxed and read back null when unset.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

import app.backup.SiteEntity;

/**
 * 采集配置 (site).
 */
@PersistenceCapable(detachable = "true")
public class Crawler_SiteTable implements SiteEntity {

	/**
	 * Filled by the datastore on first persist.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private String name;
	/**
	 * A pattern kept as a string and compiled, if at all, by whoever reads it; an invalid pattern
	 * is not caught here.
	 */
	private String urlCheckRegex;
	/**
	 * The three primitive flags read false on a new instance and cannot be null.
	 */
	private boolean auto;
	private boolean realtimeCrawl;
	private boolean repeat;
	private String queueName;
	/**
	 * The boxed limits that follow start null; unboxing one, as in getDelay() * 1000, throws
	 * NullPointerException until it is set.
	 */
	private Integer delay;
	private Integer crawlNumLimit;
	/**
	 * Another site's id as a plain Long; no relationship mapping checks that the site exists.
	 */
	private Long urlOriginSiteId;
	/**
	 * Primitive int, so an unset value reads 0 rather than null.
	 */
	private int skipRows;
	private Integer maxCrawlQueueLimit;
	/**
	 * Stored as an opaque string; this class neither computes nor checks it.
	 */
	private String cacheMd5Digest;
	private Integer sessionMode;
	/**
	 * httpRequestId, urlfetchPluginId and urlCheckId each hold another row's id, such as a plugin
	 * row's id. Null means none is attached.
	 */
	private Long httpRequestId;
	private Long urlfetchPluginId;
	private Long urlCheckId;
	private Integer alertCount;
	private Integer crawlInterval;
	/**
	 * Neither date is set automatically; the caller assigns createDate and updateDate.
	 */
	private Date createDate;
	private Date updateDate;

	public Crawler_SiteTable() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlCheckRegex() {
		return urlCheckRegex;
	}

	public void setUrlCheckRegex(String urlCheckRegex) {
		this.urlCheckRegex = urlCheckRegex;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public boolean isRealtimeCrawl() {
		return realtimeCrawl;
	}

	public void setRealtimeCrawl(boolean realtimeCrawl) {
		this.realtimeCrawl = realtimeCrawl;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public Integer getDelay() {
		return delay;
	}

	public void setDelay(Integer delay) {
		this.delay = delay;
	}

	public Integer getCrawlNumLimit() {
		return crawlNumLimit;
	}

	public void setCrawlNumLimit(Integer crawlNumLimit) {
		this.crawlNumLimit = crawlNumLimit;
	}

	public Long getUrlOriginSiteId() {
		return urlOriginSiteId;
	}

	public void setUrlOriginSiteId(Long urlOriginSiteId) {
		this.urlOriginSiteId = urlOriginSiteId;
	}

	public int getSkipRows() {
		return skipRows;
	}

	public void setSkipRows(int skipRows) {
		this.skipRows = skipRows;
	}

	public Integer getMaxCrawlQueueLimit() {
		return maxCrawlQueueLimit;
	}

	public void setMaxCrawlQueueLimit(Integer maxCrawlQueueLimit) {
		this.maxCrawlQueueLimit = maxCrawlQueueLimit;
	}

	public String getCacheMd5Digest() {
		return cacheMd5Digest;
	}

	public void setCacheMd5Digest(String cacheMd5Digest) {
		this.cacheMd5Digest = cacheMd5Digest;
	}

	public Integer getSessionMode() {
		return sessionMode;
	}

	public void setSessionMode(Integer sessionMode) {
		this.sessionMode = sessionMode;
	}

	public Long getHttpRequestId() {
		return httpRequestId;
	}

	public void setHttpRequestId(Long httpRequestId) {
		this.httpRequestId = httpRequestId;
	}

	public Long getUrlfetchPluginId() {
		return urlfetchPluginId;
	}

	public void setUrlfetchPluginId(Long urlfetchPluginId) {
		this.urlfetchPluginId = urlfetchPluginId;
	}

	public Long getUrlCheckId() {
		return urlCheckId;
	}

	public void setUrlCheckId(Long urlCheckId) {
		this.urlCheckId = urlCheckId;
	}

	public Integer getAlertCount() {
		return alertCount;
	}

	public void setAlertCount(Integer alertCount) {
		this.alertCount = alertCount;
	}

	public Integer getCrawlInterval() {
		return crawlInterval;
	}

	public void setCrawlInterval(Integer crawlInterval) {
		this.crawlInterval = crawlInterval;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
