/*
 * Built from a crawler context, which the constructor does not keep.
 */
package app.backup;

public class ScriptDao {

	public ScriptDao(CrawlerContext context) {
	}
}
