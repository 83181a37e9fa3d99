package app.backup;

import java.io.Serializable;

/**
 * Cached copy of a site's webhook.
 */
public class WebhookInfo implements Serializable {

	/**
	 * Fixed at 1, so cached copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
