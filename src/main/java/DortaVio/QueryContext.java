package DortaVio;

public interface QueryContext extends ContextBase {

	/** The options of the query: the planner options, with the default type sizes of the session. */
	default EvalContext.Options getOptions() {
		DbConnection session = getSession();
		// Type defaults come only from a Connection2 session; any other session gives null.
		return new EvalContext.Options(true, session instanceof Connection2 ? ((Connection2) session).getTypeDefaults() : null);
	}

	/** The converter that writes and reads the values of the engine's results. */
	static ValueConverter formatter(boolean output) {
		// Both directions get the same converter; output does not change the result.
		return ValueConverter.DEFAULT;
	}

	static boolean isTraceEnabled() {
		return ExecutionModel.traceEnabled;
	}

	static void trace(String message) {
		ExecutionModel.traceLog(message);
	}

	/** Fits a date value to a JDBC type (drops the time of a DATE, the date of a TIME). */
	static void adjustType(LobValue value, int type) {
		ValueConverter.adjust(value, type);
	}
}
