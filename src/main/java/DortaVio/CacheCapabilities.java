package DortaVio;

/**
 * What a metadata cache store can do, as flags of its capabilities.
 */
public final class CacheCapabilities {
	/** The store can be read while another connection writes it. */
	public static final long CONCURRENT_READ = 1L;
	/** The store keeps its content between connections (a file or a database). */
	public static final long PERSISTENT = 2L;

	private CacheCapabilities() {
	}
}
