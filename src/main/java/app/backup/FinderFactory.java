package app.backup;

/**
 * Makes finders over the stored URL checks.
 */
public class FinderFactory {

	private CrawlerContext context;

	public FinderFactory(CrawlerContext context) {
		this.context = context;
	}

	/**
	 * A finder whose results come in the given JDOQL ordering (null: by id).
	 */
	public UrlCheckFinder getFinder(String ordering) {
		// Null falls back to "id ascending". Any other ordering is passed to the finder as given.
		return new UrlCheckFinder(context, ordering == null ? "id ascending" : ordering);
	}
}
