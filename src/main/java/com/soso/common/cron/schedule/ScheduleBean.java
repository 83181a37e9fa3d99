package com.soso.common.cron.schedule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One schedule as the scheduler runs it: a task name, its parameters and when it runs.
 */
public class ScheduleBean {

	private Long id;
	private String taskName;
	/**
	 * Never null; parameters are added one at a time and read by name.
	 */
	private Map<String, Object> parameters = new HashMap<String, Object>();
	/**
	 * Defaults to 0, which means no interval.
	 */
	private int interval;
	private String cronExpression;
	private Date lastTime;
	/**
	 * Stays -1 until a next time is set.
	 */
	private long nextTime = -1L;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Object getParameter(String name) {
		// Returns null both for a missing name and for a parameter stored as null.
		return parameters.get(name);
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/**
	 * Seconds between two runs; 0 or less when the schedule has none.
	 */
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public Date getLastTime() {
		return lastTime;
	}

	/**
	 * Stores the given Date itself, not a copy, so later changes to it show here.
	 */
	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public long getNextTime() {
		return nextTime;
	}

	public void setNextTime(long nextTime) {
		this.nextTime = nextTime;
	}
}
