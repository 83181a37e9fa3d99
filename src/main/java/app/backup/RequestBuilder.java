/*
 * Immutable holder filled through the nested Builder. RestoreHandler.dispatch flattens its params,
 * path and siteId into the string parameters of a RESTORE task.
 */
package app.backup;

import java.util.Map;

/**
 * A restore request: the uploaded file's name, the site it is for and extra parameters.
 */
public final class RequestBuilder {

	private final Long siteId;
	private final Map<String, Object> params;
	private final String path;

	private RequestBuilder(Builder builder) {
		this.siteId = builder.siteId;
		// The map is kept by reference, so later changes by the caller show through getParams.
		this.params = builder.params;
		this.path = builder.path;
	}

	public Long getSiteId() {
		return siteId;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public String getPath() {
		return path;
	}

	public static class Builder {
		private Long siteId;
		private Map<String, Object> params;
		private String path;

		public Builder siteId(Long siteId) {
			this.siteId = siteId;
			return this;
		}

		public Builder params(Map<String, Object> params) {
			this.params = params;
			return this;
		}

		public Builder path(String path) {
			this.path = path;
			return this;
		}

		/**
		 * Fields that were never set stay null; dispatch skips a null params map and a null
		 * siteId.
		 */
		public RequestBuilder build() {
			return new RequestBuilder(this);
		}
	}
}
