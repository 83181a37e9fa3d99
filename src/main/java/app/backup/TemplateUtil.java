package app.backup;

import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Fills ${NAME} placeholders of a notice template.
 */
public final class TemplateUtil {

	private TemplateUtil() {
	}

	public static String fillTemplate(Map<String, String> vars, String template) {
		// StrSubstitutor leaves a placeholder unchanged when vars has no value for it.
		return new StrSubstitutor(vars).replace(template);
	}
}
