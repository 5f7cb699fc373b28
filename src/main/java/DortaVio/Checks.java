package DortaVio;

/**
 * Checks of how the engine's classes are used.
 */
public final class Checks {

	private Checks() {
	}

	/** Fails with the message when the condition does not hold. */
	public static void require(boolean condition, String message) {
		if (!condition)
			throw new IllegalStateException(message);
	}
}
