package com.soso.crawler.bean;

/**
 * A name/value pair of crawled data, read from its JSON form.
 */
public class DataBean {

	/**
	 * No setters: only a field-based reader, such as a JSON mapper, can fill these two fields.
	 */
	private String name;
	private String value;

	public DataBean() {
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
