package app.backup;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * An e-mail notice setting, stored in the same JDO store as the alerts: a site alert's
 * emailNoticeId is the id of one of these rows. emails holds the addresses separated by ";",
 * template a text with the ${ERROR_REPORT} placeholder (blank: the report alone is sent).
 */
@PersistenceCapable(detachable = "true")
public class SiteConfig {

	/**
	 * NATIVE leaves id generation to the datastore.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.NATIVE)
	private Long id;

	/**
	 * Caps the stored text at 1000 characters for all addresses joined by ";".
	 */
	@Column(length = 1000)
	private String emails;

	@Column(length = 4000)
	private String template;

	/**
	 * JDO builds rows through the no-argument constructor.
	 */
	public SiteConfig() {
	}

	public Long getId() {
		return id;
	}

	public String getEmails() {
		return emails;
	}

	public void setEmails(String emails) {
		this.emails = emails;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
