/*
 * JDO entity for an installed plugin: its name, author, homepage, jar file name, platforms,
 * category, status and creation time. Only id, name and fileName have getters; the other fields
 * are set here and read back through the persistence layer.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * An installed plugin: its jar file (under the resource cache's "/plugin/") and who made it.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_PluginTable {

	/**
	 * Has a getter but no setter, so the value only comes from the datastore when the object is
	 * first persisted.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private String name;
	private String author;
	private String homepage;
	/**
	 * Just the file name; the directory it lives in is decided by the code that loads the plugin.
	 */
	private String fileName;
	private String platforms;
	private String category;
	/**
	 * Boxed code that stays null until set.
	 */
	private Integer status;
	private Date createDate;

	public Crawler_PluginTable() {
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPlatforms(String platforms) {
		this.platforms = platforms;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
