package app.backup;

import java.util.List;

/**
 * The rules of a site that passed the check.
 */
public class RuleCheckResult {

	private final List<String> rules;

	public RuleCheckResult(List<String> rules) {
		// Stores the caller's list itself, so later changes to that list show here.
		this.rules = rules;
	}

	public List<String> getRules() {
		return rules;
	}
}
