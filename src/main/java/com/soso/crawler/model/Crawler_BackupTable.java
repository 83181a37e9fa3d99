/*
 * JDO entity for one backup record of a site, with a file name, a free-form status string, a
 * remark and a creation time. It is detachable, and nothing in the class fills any column on its
 * own.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 备份记录.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_BackupTable {

	/**
	 * Null until first persist, when the datastore assigns it through the NATIVE strategy.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	/**
	 * Refers to a site only by its id value. It is a plain column, not a JDO relationship, so no
	 * site object is loaded or checked through it.
	 */
	private Long siteId;
	private String filename;
	private String status;
	private String remark;
	/**
	 * Not set automatically; the caller must supply it before saving, or the column stays null.
	 */
	private Date createDate;

	public Crawler_BackupTable() {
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

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
