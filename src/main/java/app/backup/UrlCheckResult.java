package app.backup;

/**
 * Outcome of checking a crawled page: whether it is an error, and the report text.
 */
public class UrlCheckResult {

	/**
	 * Defaults to false, so a fresh result reports no error.
	 */
	private boolean error;
	private String report;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}
}
