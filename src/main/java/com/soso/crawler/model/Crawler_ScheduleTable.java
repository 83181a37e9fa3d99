/*
 * JDO entity for a scheduled task: task name, cron expression, remark, a JSON parameter string,
 * interval, retry count, run limit and the last and next run times. The full constructor fills
 * every field except id, lastTime and nextTime, which the scheduler sets as the task runs.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 定时任务. params holds the task's parameters as a JSON object of strings (e.g. siteId).
 */
@PersistenceCapable(detachable = "true")
public class Crawler_ScheduleTable {

	/**
	 * Datastore-assigned on first persist; there is no setter.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	/**
	 * No setter exists, so the name is fixed by the constructor for the life of the object.
	 */
	private String taskName;
	private String cronExpr;
	private String remark;
	/**
	 * Kept as raw text; parsing and validating it as JSON is up to the reader.
	 */
	private String params;
	private Integer intervalSeconds;
	private Integer retryCount;
	/**
	 * Like taskName, only set through the constructor.
	 */
	private Date createDate;
	private Date updateDate;
	private Integer maxRuns;
	/**
	 * lastTime is a Date while nextTime is a Long, so the two cannot be compared directly without
	 * converting one of them.
	 */
	private Date lastTime;
	private Long nextTime;

	public Crawler_ScheduleTable() {
	}

	/**
	 * Leaves lastTime and nextTime null, so a new schedule has no recorded run and no computed
	 * next run.
	 */
	public Crawler_ScheduleTable(String taskName, String cronExpr, String remark, String params,
			Integer intervalSeconds, Integer retryCount, Date createDate, Date updateDate, Integer maxRuns) {
		this.taskName = taskName;
		this.cronExpr = cronExpr;
		this.remark = remark;
		this.params = params;
		this.intervalSeconds = intervalSeconds;
		this.retryCount = retryCount;
		this.createDate = createDate;
		this.updateDate = updateDate;
		this.maxRuns = maxRuns;
	}

	public Long getId() {
		return id;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getCronExpr() {
		return cronExpr;
	}

	public void setCronExpr(String cronExpr) {
		this.cronExpr = cronExpr;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Integer getIntervalSeconds() {
		return intervalSeconds;
	}

	public void setIntervalSeconds(Integer intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}

	public Integer getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Integer getMaxRuns() {
		return maxRuns;
	}

	public void setMaxRuns(Integer maxRuns) {
		this.maxRuns = maxRuns;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public Long getNextTime() {
		return nextTime;
	}

	public void setNextTime(Long nextTime) {
		this.nextTime = nextTime;
	}
}
