package app.backup;

import com.soso.crawler.model.Crawler_UrlCheckTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds URL checks by part of their name, within one site or all sites.
 */
public class UrlCheckFinder {

	private CrawlerContext context;
	private String ordering;
	/**
	 * Empty until findUrlCheck runs.
	 */
	private List<Crawler_UrlCheckTable> results = new ArrayList<Crawler_UrlCheckTable>();

	public UrlCheckFinder(CrawlerContext context, String ordering) {
		this.context = context;
		this.ordering = ordering;
	}

	/**
	 * Runs the search and keeps its results; a blank name matches every name, a null site every site.
	 */
	@SuppressWarnings("unchecked")
	public UrlCheckFinder findUrlCheck(String name, SiteEntity site) {
		// indexOf(:name) >= 0 is a substring match, so an empty name matches every row.
		String query = "select from " + Crawler_UrlCheckTable.class.getName() + " where name.indexOf(:name) >= 0";
		List<Object> params = new ArrayList<Object>();
		// A null name is searched as empty and matches everything.
		params.add(name == null ? "" : name);
		if (site != null) {
			// The site filter binds the second positional parameter, so the order of params must
			// follow the query text.
			query += " && siteId == :siteId";
			params.add(site.getId());
		}
		// ordering is appended as raw text and must be a valid ordering clause.
		results = context.getConfigSource().query(query + " order by " + ordering, params.toArray());
		return this;
	}

	public List<Crawler_UrlCheckTable> getResults() {
		return results;
	}
}
