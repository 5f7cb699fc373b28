package DortaVio;

/**
 * The flags of the execution of a script request.
 */
public final class ExecutionFlags {
	/** The request comes from the engine itself (not from a user statement). */
	public static final int INTERNAL = 0x1000;

	private ExecutionFlags() {
	}

	public static boolean isInternal(int flags) {
		return (flags & INTERNAL) != 0;
	}
}
