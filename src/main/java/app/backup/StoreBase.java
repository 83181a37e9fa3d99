package app.backup;

/**
 * A store kept in the shared cache under a namespace of its own.
 */
public abstract class StoreBase {

	private final CacheApi cache;
	private final NamespaceDao dao;

	protected StoreBase(CacheApi cache) {
		this.cache = cache;
		this.dao = new NamespaceDao(cache);
	}

	public CacheApi getCache() {
		return cache;
	}

	/** The cache the entries live in, asked directly. */
	public CacheApi getBackend() {
		// Returns the same object as getCache().
		return cache;
	}

	public NamespaceDao getDao() {
		return dao;
	}

	protected String buildKey(Long id) {
		// Keys read "namespace:id". A subclass Foo with id 7 gives "Foo:7".
		return getNamespace() + ":" + id;
	}

	public String getNamespace() {
		return getTableName();
	}

	protected String getTableName() {
		// Defaults to the subclass's simple name, so renaming a subclass moves its keys.
		return getClass().getSimpleName();
	}
}
