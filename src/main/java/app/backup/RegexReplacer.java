package app.backup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each match of a pattern by what a callback makes of it.
 */
public final class RegexReplacer {

	/** Gives the text that replaces a whole match, from the match and the chosen group. */
	public interface ReplaceCallback {
		String replace(String matchedStr, String matchedText);
	}

	private RegexReplacer() {
	}

	public static String replaceAll(String regex, String input, ReplaceCallback callback, int group) {
		Matcher m = Pattern.compile(regex).matcher(input);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps $ and \ in the callback's text literal. The group must exist
			// in the regex, or group() throws.
			m.appendReplacement(sb, Matcher.quoteReplacement(callback.replace(m.group(), m.group(group))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
