/*
 * Value holder for a schedule. One constructor takes the settings a caller can edit, and the other
 * copies a stored row together with its decoded params, adding the id, dates and run times.
 */
package app.backup;

import com.soso.crawler.model.Crawler_ScheduleTable;

import java.util.Date;
import java.util.Map;

/**
 * A schedule as callers give and read it.
 */
public class ScheduleDef {

	private Long id;
	private String taskName;
	private String cronExpr;
	private String remark;
	private Map<String, String> params;
	private Integer intervalSeconds;
	private Integer retryCount;
	private Integer maxRuns;
	private Date createDate;
	private Date updateDate;
	private Date lastTime;
	/**
	 * Next run time as the stored Long; null when the row has none.
	 */
	private Long nextTime;

	public ScheduleDef(String taskName, String cronExpr, String remark, Integer intervalSeconds,
			Integer retryCount, Integer maxRuns) {
		this.taskName = taskName;
		this.cronExpr = cronExpr;
		this.remark = remark;
		this.intervalSeconds = intervalSeconds;
		this.retryCount = retryCount;
		this.maxRuns = maxRuns;
	}

	/**
	 * Shared fields go through the first constructor, then the stored-only ones are filled; params
	 * arrive already parsed, as ScheduleDao.toDef passes them.
	 */
	public ScheduleDef(Crawler_ScheduleTable row, Map<String, String> params) {
		this(row.getTaskName(), row.getCronExpr(), row.getRemark(), row.getIntervalSeconds(),
				row.getRetryCount(), row.getMaxRuns());
		this.id = row.getId();
		this.params = params;
		this.createDate = row.getCreateDate();
		this.updateDate = row.getUpdateDate();
		this.lastTime = row.getLastTime();
		this.nextTime = row.getNextTime();
	}

	public String getTaskName() {
		return taskName;
	}

	public String getCronExpr() {
		return cronExpr;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getIntervalSeconds() {
		return intervalSeconds;
	}

	public Integer getRetryCount() {
		return retryCount;
	}

	public Integer getMaxRuns() {
		return maxRuns;
	}
}
