package DortaVio;

/**
 * A statement that can run against the cache database instead of the source: its cache mode
 * tells who runs it (0 the user, whose query Offline and AutoCache send to the cache; 1 the cache
 * statements, CACHE and REPLICATE, reading the source for the cache).
 */
public abstract class BaseCacheQuery extends StatementHandle {
	public static final int MODE_SOURCE = 0;
	public static final int MODE_CACHE = 1;

	protected int cacheMode = MODE_SOURCE;

	public void setCacheMode(int cacheMode) {
		this.cacheMode = cacheMode;
	}

	public int getCacheMode() {
		return cacheMode;
	}
}
