package app.backup;

import com.soso.crawler.model.Crawler_SiteTable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;

/**
 * Checks a site's crawl rule: the URL pattern (urlCheckRegex) that picks the site's URLs.
 */
public class RuleService {

	public RuleService(CrawlerContext context) {
	}

	/**
	 * @param regex the rule to check instead of the site's, or null
	 * @return the rules that are set and compile; empty when none does
	 */
	public RuleCheckResult checkRules(Crawler_SiteTable site, String regex) {
		// An explicit regex replaces the site's rule even when blank, which then yields an empty
		// result.
		String rule = regex != null ? regex : site.getUrlCheckRegex();
		List<String> rules = new ArrayList<String>();
		if (StringUtils.isNotBlank(rule)) {
			try {
				// Compiled only to validate it. A bad pattern is logged and left out instead of
				// failing the whole check.
				Pattern.compile(rule);
				rules.add(rule);
			} catch (PatternSyntaxException e) {
				AppLogger.warn("Site " + site.getName() + " has a bad url rule: " + e.getMessage());
			}
		}
		return new RuleCheckResult(rules);
	}
}
