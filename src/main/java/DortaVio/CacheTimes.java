package DortaVio;

/**
 * The stamps of metadata caches: a cache that never expires has no stamp and no capability flags.
 */
public final class CacheTimes {
	/** The stamp of a cache that never expires. */
	public static final long NEVER = 0L;

	private CacheTimes() {
	}
}
