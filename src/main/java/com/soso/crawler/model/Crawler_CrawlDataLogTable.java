/*
 * JDO entity recording one crawl task run for a site. It holds queue in/out counts, data and
 * deploy-success counts, error counts, a rate string, an optional id of another log row, and three
 * timestamps. All counters are boxed and start null, and no method here updates them or the dates,
 * so the code driving the task must set each value and handle null when reading.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A crawl task log with its counts.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_CrawlDataLogTable {

	/**
	 * Filled by the datastore when first persisted.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Long siteId;
	private String taskName;
	private String queueName;
	/**
	 * An Integer code kept separately from isFinished. The two are independent columns and this
	 * class does not keep them consistent.
	 */
	private Integer status;
	private Boolean isFinished;
	/**
	 * The counters that follow are Integer; arithmetic such as getUrlQueueOut() + 1 on a new
	 * instance throws NullPointerException, so initialise them to 0 before counting.
	 */
	private Integer urlQueueIn;
	private Integer urlQueueOut;
	private Integer dataCount;
	private Integer deploySuccess;
	private Integer urlException;
	private Integer rulesError;
	/**
	 * Stored as text, not a number, so any rate value must be formatted before setting and parsed
	 * before comparing.
	 */
	private String rate;
	/**
	 * Another row's id as a plain Long; null when there is none. No relationship mapping loads the
	 * referenced row.
	 */
	private Long dependId;
	/**
	 * createDate, updateDate and finishDate are never set by this class; each stays null until the
	 * caller assigns it.
	 */
	private Date createDate;
	private Date updateDate;
	private Date finishDate;

	public Crawler_CrawlDataLogTable() {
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

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Boolean getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(Boolean isFinished) {
		this.isFinished = isFinished;
	}

	public Integer getUrlQueueIn() {
		return urlQueueIn;
	}

	public void setUrlQueueIn(Integer urlQueueIn) {
		this.urlQueueIn = urlQueueIn;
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

	public Integer getDeploySuccess() {
		return deploySuccess;
	}

	public void setDeploySuccess(Integer deploySuccess) {
		this.deploySuccess = deploySuccess;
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

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public Long getDependId() {
		return dependId;
	}

	public void setDependId(Long dependId) {
		this.dependId = dependId;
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

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}
}
