package DortaVio;

/**
 * The cursor modes of the join stages.
 */
public final class OpFlags {

	/** Plain reading. */
	public static final int DEFAULT = 0;

	/** Reading with the join filter of the buffered rows. */
	public static final int JOIN_FILTER = 2;

	/** Reading the right source of a join. */
	public static final int JOIN = 16;

	private OpFlags() {
	}

	public static boolean isSupported(int mode) {
		return mode == DEFAULT || mode == JOIN_FILTER || mode == JOIN;
	}
}
