package com.soso.crawler.model;

import java.io.Serializable;

/**
 * A long text value (the JSON of a crawl data row).
 */
public class DataText implements Serializable {
	/**
	 * The value is fixed at construction, so instances can be shared freely.
	 */
	private static final long serialVersionUID = 1L;

	private final String value;

	public DataText(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
