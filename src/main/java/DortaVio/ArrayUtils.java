package DortaVio;

/**
 * Helpers for the probability arrays of the LZMA coder.
 */
final class ArrayUtils {

	/** Initial value of an LZMA bit probability: one half (of 2048). */
	static final short PROB_INIT = 1024;

	private ArrayUtils() {
	}

	/** Resets the probabilities to one half. */
	static void clear(short[] probs) {
		java.util.Arrays.fill(probs, PROB_INIT);
	}
}
