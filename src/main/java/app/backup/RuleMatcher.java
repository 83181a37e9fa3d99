package app.backup;

import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

/**
 * Evaluates a URL check's error rule, a JEXL expression over the page's rule values.
 */
public final class RuleMatcher {

	/**
	 * One shared engine whose cache keeps up to 256 parsed expressions, so a repeated rule is not
	 * parsed again.
	 */
	private static final JexlEngine JEXL = new JexlBuilder().cache(256).create();

	private RuleMatcher() {
	}

	/**
	 * True only when the rule evaluates to Boolean.TRUE; a rule that does not parse or names an
	 * unknown value throws.
	 */
	public static boolean matches(String rule, Map<String, Object> values) {
		return Boolean.TRUE.equals(JEXL.createExpression(rule).evaluate(new MapContext(values)));
	}
}
