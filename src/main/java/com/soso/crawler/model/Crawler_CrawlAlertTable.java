/*
 * JDO entity holding per-site alert thresholds, each a boxed count that may be null when unset,
 * plus the id of an email notice row and a creation date. The class is only fields and accessors,
 * so comparing counts against these limits happens in the code that reads them.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A site's alert thresholds.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_CrawlAlertTable {

	/**
	 * Assigned by the datastore on first persist; null before that.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Long siteId;
	/**
	 * The four threshold fields are Integer, not int, so an unset limit reads back as null.
	 * Unboxing it in a comparison such as count > getDataCount() throws NullPointerException.
	 */
	private Integer urlQueueOut;
	private Integer dataCount;
	private Integer urlException;
	private Integer rulesError;
	/**
	 * Holds another row's id as a plain Long with no relationship mapping, so the referenced
	 * notice is looked up separately by whoever needs it.
	 */
	private Long emailNoticeId;
	private Date createDate;

	public Crawler_CrawlAlertTable() {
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

	public Integer getUrlQueueOut() {
		return urlQueueOut;
	}

	public void setUrlQueueOut(Integer urlQueueOut) {
		this.urlQueueOut = urlQueueOut;
	}

	public Integer getDataCount() {
		return dataCount;
	}

	public void setDataCount(Integer dataCount) {
		this.dataCount = dataCount;
	}

	public Integer getUrlException() {
		return urlException;
	}

	public void setUrlException(Integer urlException) {
		this.urlException = urlException;
	}

	public Integer getRulesError() {
		return rulesError;
	}

	public void setRulesError(Integer rulesError) {
		this.rulesError = rulesError;
	}

	public Long getEmailNoticeId() {
		return emailNoticeId;
	}

	public void setEmailNoticeId(Long emailNoticeId) {
		this.emailNoticeId = emailNoticeId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
