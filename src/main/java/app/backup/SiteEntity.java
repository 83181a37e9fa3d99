package app.backup;

/**
 * A site as the URL-check finder sees it.
 */
public interface SiteEntity {

	/**
	 * SiteService.getSite returns the stored site row as this type.
	 */
	Long getId();
}
