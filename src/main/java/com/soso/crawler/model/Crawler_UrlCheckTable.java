/*
 * JDO entity for one URL check rule of a site. It holds a type and status, error thresholds, an
 * error response code and rules text, an optional source-contains test, and follow-up actions that
 * change the URL status, deploy, save or raise an exception. Each action is a Boolean switch
 * paired with the value it uses, so both halves must be set together. Every field is boxed, so
 * unset switches read null, not false.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A URL check definition.
 */
@PersistenceCapable(detachable = "true")
public class Crawler_UrlCheckTable {

	/**
	 * Assigned by the datastore on first persist.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;
	private Long siteId;
	private String name;
	/**
	 * Integer codes stored as is; this class gives no meaning to particular values.
	 */
	private Integer type;
	private Integer status;
	/**
	 * definitionErrorCount and errorTimesAllowed are boxed, so comparing one to the other throws
	 * NullPointerException if either is unset.
	 */
	private Integer definitionErrorCount;
	private Integer errorTimesAllowed;
	/**
	 * A String, so several codes can be held in one value; splitting them is left to the reader.
	 */
	private String definitionErrorResponseCode;
	/**
	 * Capped at 4000 characters, like sourceContainText below.
	 */
	@Column(length = 4000)
	private String definitionErrorRules;
	/**
	 * Three fields form one test: the switch, whether the text is a regular expression, and the
	 * text itself. Turning the switch on with null text leaves nothing to match.
	 */
	private Boolean sourceContain;
	private Boolean sourceContainIsRegex;
	@Column(length = 4000)
	private String sourceContainText;
	/**
	 * The target status is used together with isChangeUrlStatus; the Boolean is null on a new row,
	 * so `if (getIsChangeUrlStatus())` throws NullPointerException until it is set.
	 */
	private Integer changeUrlStatus;
	private Boolean isChangeUrlStatus;
	/**
	 * Paired with isDeploy in the same way: an id here does nothing unless the switch is true, and
	 * a true switch with a null id names no target.
	 */
	private Long deployId;
	private Boolean isDeploy;
	private Boolean isSave;
	/**
	 * Boxed like the other switches, so null, true and false are three distinct states.
	 */
	private Boolean isTriggerException;
	/**
	 * Plain id of a rules version; no relationship mapping loads it.
	 */
	private Long rulesVerId;
	private Date createDate;
	private Date updateDate;

	public Crawler_UrlCheckTable() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getDefinitionErrorCount() {
		return definitionErrorCount;
	}

	public void setDefinitionErrorCount(Integer definitionErrorCount) {
		this.definitionErrorCount = definitionErrorCount;
	}

	public Integer getErrorTimesAllowed() {
		return errorTimesAllowed;
	}

	public void setErrorTimesAllowed(Integer errorTimesAllowed) {
		this.errorTimesAllowed = errorTimesAllowed;
	}

	public String getDefinitionErrorResponseCode() {
		return definitionErrorResponseCode;
	}

	public void setDefinitionErrorResponseCode(String definitionErrorResponseCode) {
		this.definitionErrorResponseCode = definitionErrorResponseCode;
	}

	public String getDefinitionErrorRules() {
		return definitionErrorRules;
	}

	public void setDefinitionErrorRules(String definitionErrorRules) {
		this.definitionErrorRules = definitionErrorRules;
	}

	public Boolean getSourceContain() {
		return sourceContain;
	}

	public void setSourceContain(Boolean sourceContain) {
		this.sourceContain = sourceContain;
	}

	public Boolean getSourceContainIsRegex() {
		return sourceContainIsRegex;
	}

	public void setSourceContainIsRegex(Boolean sourceContainIsRegex) {
		this.sourceContainIsRegex = sourceContainIsRegex;
	}

	public String getSourceContainText() {
		return sourceContainText;
	}

	public void setSourceContainText(String sourceContainText) {
		this.sourceContainText = sourceContainText;
	}

	public Integer getChangeUrlStatus() {
		return changeUrlStatus;
	}

	public void setChangeUrlStatus(Integer changeUrlStatus) {
		this.changeUrlStatus = changeUrlStatus;
	}

	public Boolean getIsChangeUrlStatus() {
		return isChangeUrlStatus;
	}

	public void setIsChangeUrlStatus(Boolean isChangeUrlStatus) {
		this.isChangeUrlStatus = isChangeUrlStatus;
	}

	public Long getDeployId() {
		return deployId;
	}

	public void setDeployId(Long deployId) {
		this.deployId = deployId;
	}

	public Boolean getIsDeploy() {
		return isDeploy;
	}

	public void setIsDeploy(Boolean isDeploy) {
		this.isDeploy = isDeploy;
	}

	public Boolean getIsSave() {
		return isSave;
	}

	public void setIsSave(Boolean isSave) {
		this.isSave = isSave;
	}

	public Boolean getIsTriggerException() {
		return isTriggerException;
	}

	public void setIsTriggerException(Boolean isTriggerException) {
		this.isTriggerException = isTriggerException;
	}

	public Long getRulesVerId() {
		return rulesVerId;
	}

	public void setRulesVerId(Long rulesVerId) {
		this.rulesVerId = rulesVerId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
