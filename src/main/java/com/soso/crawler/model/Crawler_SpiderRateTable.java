/*
 * JDO entity for one sample: an Integer count with two Long time fields. No method converts
 * between them.
 */
package com.soso.crawler.model;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A recorded spider rate sample.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_SpiderRateTable {

	/**
	 * Datastore-generated when first saved.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Integer count;
	/**
	 * Both timestamp and day are plain Longs; this class does not derive day from timestamp, so
	 * the caller must set them consistently.
	 */
	private Long timestamp;
	private Long day;

	public Crawler_SpiderRateTable() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Long getDay() {
		return day;
	}

	public void setDay(Long day) {
		this.day = day;
	}
}
