package DortaVio;

/**
 * The options of a query run by a provider, as flags: whether the pages it reads may be kept
 * (MaxCachePageCount pages) to read the rows again.
 */
public final class QueryOptions {
	/** The pages of the query may be cached. */
	public static final int CACHEABLE = 0x100;

	private QueryOptions() {
	}

	public static boolean isCacheable(int options) {
		return (options & CACHEABLE) != 0;
	}
}
