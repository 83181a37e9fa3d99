package app.backup;

/**
 * Outcome of one deploy; a failure until set otherwise.
 */
public class DeployResult {

	/**
	 * Stays false unless setSuccess(true) is called. message stays null until it is set.
	 */
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
