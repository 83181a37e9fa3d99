/*
 * JDO entity for one URL known to a site. It holds the URL text with a separate numeric hash
 * column, the id of the row it came from, status and invalid flags, fetch and error counters, and
 * two digests with an update counter and date that track content changes. The class has accessors
 * only, so keeping derived columns in step with the URL and its content is the caller's job.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A stored URL of a site.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_CrawlUrlTable {

	/**
	 * Assigned by the datastore on first persist.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Long siteId;
	/**
	 * Capped at 4000 characters, like the URL columns of the other crawl tables.
	 */
	@Column(length = 4000)
	private String url;
	/**
	 * A separate column from url; nothing here computes it, so any code that changes url must also
	 * update this value or lookups by hash will miss.
	 */
	private Long urlHash;
	/**
	 * Id of another row as a plain Long, null when none is set.
	 */
	private Long originId;
	private Integer status;
	/**
	 * Boxed Boolean, so it can be null as well as true or false; using it directly in an if
	 * statement throws NullPointerException when unset.
	 */
	private Boolean isInvalid;
	/**
	 * fetchTimes and errorTimes start null, and incrementing them before they are set throws
	 * NullPointerException.
	 */
	private Integer fetchTimes;
	private String checkDigest;
	private Integer errorTimes;
	/**
	 * The new and old digests are two plain columns. Rotating new into old before storing a fresh
	 * value must be done by the caller, in that order, or the previous digest is lost.
	 */
	private String newMd5Digest;
	private String oldMd5Digest;
	/**
	 * The count and date of digest changes are only as accurate as the code that sets them
	 * alongside the digests.
	 */
	private Integer md5DigestUpdateCount;
	private Date md5DigestUpdateDate;
	private Date createDate;
	private Date updateDate;

	public Crawler_CrawlUrlTable() {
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getUrlHash() {
		return urlHash;
	}

	public void setUrlHash(Long urlHash) {
		this.urlHash = urlHash;
	}

	public Long getOriginId() {
		return originId;
	}

	public void setOriginId(Long originId) {
		this.originId = originId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Boolean getIsInvalid() {
		return isInvalid;
	}

	public void setIsInvalid(Boolean isInvalid) {
		this.isInvalid = isInvalid;
	}

	public Integer getFetchTimes() {
		return fetchTimes;
	}

	public void setFetchTimes(Integer fetchTimes) {
		this.fetchTimes = fetchTimes;
	}

	public String getCheckDigest() {
		return checkDigest;
	}

	public void setCheckDigest(String checkDigest) {
		this.checkDigest = checkDigest;
	}

	public Integer getErrorTimes() {
		return errorTimes;
	}

	public void setErrorTimes(Integer errorTimes) {
		this.errorTimes = errorTimes;
	}

	public String getNewMd5Digest() {
		return newMd5Digest;
	}

	public void setNewMd5Digest(String newMd5Digest) {
		this.newMd5Digest = newMd5Digest;
	}

	public String getOldMd5Digest() {
		return oldMd5Digest;
	}

	public void setOldMd5Digest(String oldMd5Digest) {
		this.oldMd5Digest = oldMd5Digest;
	}

	public Integer getMd5DigestUpdateCount() {
		return md5DigestUpdateCount;
	}

	public void setMd5DigestUpdateCount(Integer md5DigestUpdateCount) {
		this.md5DigestUpdateCount = md5DigestUpdateCount;
	}

	public Date getMd5DigestUpdateDate() {
		return md5DigestUpdateDate;
	}

	public void setMd5DigestUpdateDate(Date md5DigestUpdateDate) {
		this.md5DigestUpdateDate = md5DigestUpdateDate;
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
