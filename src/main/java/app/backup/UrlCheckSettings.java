/*
 * A serializable value holding one URL check's settings. Most fields only have setters. Getters
 * exist for the definition error count, response code, rules and contained text, plus two boolean
 * readers that treat null as false.
 */
package app.backup;

import java.io.Serializable;

/**
 * A URL check's settings as cached by UrlCheckServiceImpl.getUrlCheckSettings (copied from its
 * Crawler_UrlCheckTable row).
 */
public class UrlCheckSettings implements Serializable {

	/**
	 * The fixed serialVersionUID keeps cached serialized copies readable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long siteId;
	private String name;
	/**
	 * type, status and the counts are Integer objects, so unset values stay null rather than 0.
	 */
	private Integer type;
	private Integer status;
	private Integer definitionErrorCount;
	private Integer errorTimesAllowed;
	private String definitionErrorResponseCode;
	private String definitionErrorRules;
	/**
	 * The three sourceContain fields drive the content check: sourceContain turns it on,
	 * sourceContainIsRegex sets its direction through isErrorIfContains, and sourceContainText is
	 * the text searched for.
	 */
	private Boolean sourceContain;
	private Boolean sourceContainIsRegex;
	private String sourceContainText;
	private Integer changeUrlStatus;
	private Boolean isChangeUrlStatus;
	private Long deployId;
	private Boolean isDeploy;
	private Boolean isSave;
	private Boolean isTriggerException;
	private Long rulesVerId;

	/**
	 * Whether the content check runs; null means no.
	 */
	public boolean isSourceContain() {
		// Boolean.TRUE.equals makes both null and false mean that the check is off.
		return Boolean.TRUE.equals(sourceContain);
	}

	/**
	 * True: finding the text is the error; false: not finding it is. No other stored value says
	 * this, and the stored sourceContainIsRegex is read nowhere else (no regular expression is
	 * ever applied), so it carries this choice.
	 */
	public boolean isErrorIfContains() {
		// With the same mapping, a null sourceContainIsRegex counts as false, so a page lacking
		// the text is the error.
		return Boolean.TRUE.equals(sourceContainIsRegex);
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public void setSourceContain(Boolean sourceContain) {
		this.sourceContain = sourceContain;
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

	public void setChangeUrlStatus(Integer changeUrlStatus) {
		this.changeUrlStatus = changeUrlStatus;
	}

	public void setIsChangeUrlStatus(Boolean isChangeUrlStatus) {
		this.isChangeUrlStatus = isChangeUrlStatus;
	}

	public void setDeployId(Long deployId) {
		this.deployId = deployId;
	}

	public void setIsDeploy(Boolean isDeploy) {
		this.isDeploy = isDeploy;
	}

	public void setIsSave(Boolean isSave) {
		this.isSave = isSave;
	}

	public void setIsTriggerException(Boolean isTriggerException) {
		this.isTriggerException = isTriggerException;
	}

	public void setRulesVerId(Long rulesVerId) {
		this.rulesVerId = rulesVerId;
	}
}
