/*
 * Reads four retry settings from AppSettings once, at construction, into final fields, so later
 * changes to the settings are not seen here.
 */
package app.backup;

/**
 * Retry settings of the crawler: retries, delay, attempts and the account name.
 */
public class CrawlMetrics {

	private final int retries;
	private final int delay;
	private final int attempts;
	private final String accountName;

	public CrawlMetrics(AppSettings settings) {
		this.retries = settings.getInt("crawl.retries", 3);
		this.delay = settings.getInt("crawl.retry.delay", 5);
		this.attempts = settings.getInt("crawl.max.attempts", 3);
		// Unlike the three numeric reads, the sender name is read with no fallback argument.
		this.accountName = settings.getString("mail.from");
	}

	public int getRetries() {
		return retries;
	}

	public int getDelay() {
		return delay;
	}

	public int getAttempts() {
		return attempts;
	}

	public String getAccountName() {
		return accountName;
	}
}
