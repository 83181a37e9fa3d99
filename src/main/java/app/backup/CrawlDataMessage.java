/*
 * Builds crawl request messages step by step. The builder collects the action, queue name, log id,
 * params and rule pages, and build() creates the message and copies the params into it. The
 * message carries the pages next to the string params held by its base class.
 */
package app.backup;

import java.util.List;
import java.util.Map;

import com.soso.crawler.bean.RuleEntry;

/**
 * A page crawl request: string parameters plus the rule pages of the page.
 */
public class CrawlDataMessage extends CacheValue {
	private static final long serialVersionUID = 1L;
	private final List<List<RuleEntry>> pages;

	private CrawlDataMessage(ActionType type, String queueName, Long crawlDataLogId, List<List<RuleEntry>> pages) {
		super(type, queueName, crawlDataLogId);
		this.pages = pages;
	}

	public List<List<RuleEntry>> getPages() {
		return pages;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private ActionType action;
		private String queueName;
		private Map<String, String> params;
		private List<List<RuleEntry>> pages;
		private Long crawlDataLogId;

		public Builder setAction(ActionType action) {
			this.action = action;
			return this;
		}

		public Builder setQueueName(String queueName) {
			this.queueName = queueName;
			return this;
		}

		public Builder setParams(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public Builder setPages(List<List<RuleEntry>> pages) {
			this.pages = pages;
			return this;
		}

		public Builder setCrawlDataLogId(Long crawlDataLogId) {
			this.crawlDataLogId = crawlDataLogId;
			return this;
		}

		public CrawlDataMessage build() {
			// Fields never set stay null, since build passes them through without checks.
			CrawlDataMessage message = new CrawlDataMessage(action, queueName, crawlDataLogId, pages);
			if (params != null) {
				// putAll copies the entries, so later changes to the builder's map don't reach the
				// message, while pages are passed by reference.
				message.params.putAll(params);
			}
			return message;
		}
	}
}
