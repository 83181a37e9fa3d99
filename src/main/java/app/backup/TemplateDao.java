/*
 * Holds no state; the constructor ignores its crawler context.
 */
package app.backup;

public class TemplateDao {

	public TemplateDao(CrawlerContext context) {
	}
}
