package DortaVio;

/**
 * The engine's debug log: messages go to standard error when the system
 * property "DortaVio.debug" holds a level (1 to 3) at or above the level of
 * the message; level 3 also turns the join trace on.
 */
public final class DebugLog {

	/** True when the join stages trace what they do. */
	public static boolean traceEnabled = false;

	private static int level = 0;

	static {
		init(null);
	}

	private DebugLog() {
	}

	/**
	 * Reads the level again (done when a planner is closed, so that the next
	 * one sees a changed setting).
	 */
	public static void init(Object owner) {
		int l = 0;
		String v = System.getProperty("DortaVio.debug");
		if (v != null) {
			try {
				l = Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				l = 1;
			}
		}
		level = l;
		traceEnabled = l >= 3;
	}

	/** True when any message is logged. */
	public static boolean isEnabled() {
		return level > 0;
	}

	/** Logs a message of the given level. */
	public static void log(String message, int messageLevel) {
		if (messageLevel <= level)
			System.err.println("[sql] " + message);
	}

	/** Logs a trace message of the join stages. */
	public static void traceLog(String message) {
		if (traceEnabled)
			System.err.println("[sql-trace] " + message);
	}
}
