/*
 * JDO entity for the crawled data of one URL. The record JSON is stored as a CLOB string but
 * exposed through a DataText wrapper, alongside the source URL and its id, a content digest, fetch
 * count, ordering index and the deploy log text.
 */
package com.soso.crawler.model;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A crawled data row: the records of one page as JSON, with the deploy log "deployId:status:millis;...".
 */
@PersistenceCapable(detachable = "true")
public class Crawler_CrawlDataTable {

	/**
	 * Datastore-generated on first persist.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Long siteId;
	private Long crawlUrlId;
	/**
	 * Limited to 4000 characters in the column; longer URLs may be rejected or cut by the
	 * database.
	 */
	@Column(length = 4000)
	private String crawlUrl;
	private String md5Digest;
	/**
	 * Stored as a CLOB so large JSON fits. JDO persists the field itself, so the column type is
	 * String even though the accessors use DataText.
	 */
	@Column(jdbcType = "CLOB")
	private String data;
	private Integer fetchTimes;
	private Integer orderIndex;
	/**
	 * Also a CLOB because the log grows with each deploy entry appended to it.
	 */
	@Column(jdbcType = "CLOB")
	private String deployLog;

	public Crawler_CrawlDataTable() {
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

	public Long getCrawlUrlId() {
		return crawlUrlId;
	}

	public void setCrawlUrlId(Long crawlUrlId) {
		this.crawlUrlId = crawlUrlId;
	}

	public String getCrawlUrl() {
		return crawlUrl;
	}

	public void setCrawlUrl(String crawlUrl) {
		this.crawlUrl = crawlUrl;
	}

	public String getMd5Digest() {
		return md5Digest;
	}

	public void setMd5Digest(String md5Digest) {
		this.md5Digest = md5Digest;
	}

	public Integer getFetchTimes() {
		return fetchTimes;
	}

	public void setFetchTimes(Integer fetchTimes) {
		this.fetchTimes = fetchTimes;
	}

	public Integer getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex = orderIndex;
	}

	public String getDeployLog() {
		return deployLog;
	}

	public void setDeployLog(String deployLog) {
		this.deployLog = deployLog;
	}

	/** The records' JSON (a list of DataBean). */
	public DataText getData() {
		// Builds a new wrapper from the stored string on every call. A null column gives null
		// rather than an empty wrapper, and changes to the returned object are not saved unless it
		// is passed back to setData.
		return data == null ? null : new DataText(data);
	}

	public void setData(DataText data) {
		// Keeps only the wrapper's string, so passing null clears the column.
		this.data = data == null ? null : data.getValue();
	}
}
