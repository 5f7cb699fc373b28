package DortaVio;

/**
 * Internal consistency checks of the engine.
 */
public final class Assertions {

	private Assertions() {
	}

	/** Fails when a condition the engine relies on does not hold. */
	public static void check(boolean condition) {
		if (!condition)
			throw new IllegalStateException("Internal error in the SQL engine: a consistency check failed.");
	}
}
