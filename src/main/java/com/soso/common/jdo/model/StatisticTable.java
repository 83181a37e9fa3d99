/*
 * JDO entity with a datastore-generated key and two free-text columns, statisticType and remark.
 * Instances are detachable, so they can still be read and changed after their persistence manager
 * closes.
 */
package com.soso.common.jdo.model;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A statistic row.
 */
@PersistenceCapable(detachable = "true")
public class StatisticTable {

	/**
	 * Null on a new instance. The NATIVE strategy lets the datastore assign the value when the
	 * object is first made persistent.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private String statisticType;
	private String remark;

	public StatisticTable() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStatisticType() {
		return statisticType;
	}

	public void setStatisticType(String statisticType) {
		this.statisticType = statisticType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
