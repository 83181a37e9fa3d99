/*
 * Plain serializable name/value holder with no persistence mapping. The two-argument constructor
 * fills both fields; the no-argument one leaves them null for setters or deserialization.
 */
package com.soso.crawler.bean;

import java.io.Serializable;

/**
 * A named value extracted by a crawl rule.
 */
public class RuleEntry implements Serializable {

	/**
	 * Pinned so that serialized instances stay readable across recompiles, instead of relying on a
	 * computed default that changes with the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public RuleEntry() {
	}

	public RuleEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
