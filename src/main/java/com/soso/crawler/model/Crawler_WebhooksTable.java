/*
 * JDO entity storing a site's webhook URL and creation time, keyed by an id that the caller
 * supplies.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.PrimaryKey;

/**
 * A site's webhook; the id is the site id.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_WebhooksTable {

	/**
	 * No value strategy is declared, so the id must be set before persisting; persisting again
	 * with an id already in use collides with the existing row.
	 */
	@PrimaryKey
	private Long id;
	/**
	 * Allows up to 2000 characters, shorter than the 4000 used for URLs in the other crawl tables.
	 */
	@Column(length = 2000)
	private String url;
	private Date createDate;

	public Crawler_WebhooksTable() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
