package DortaVio;

/**
 * A result that may hold several results one after the other (a batch, a procedure that returns
 * several result sets): it moves to the next one. A cursor of one result has no next one.
 */
public interface ResultCursor {

	/** Moves to the next result; false when there is none. */
	default boolean nextResultSet() throws Exception {
		return false;
	}

	/** Same as {@link #nextResultSet()}. */
	default boolean nextResult() throws Exception {
		return nextResultSet();
	}

	/** True when the cursor has one result only. */
	default boolean isSingleResult() {
		return true;
	}

	/** True when the current result is an update count, not rows. */
	default boolean isUpdateResult() {
		return false;
	}

	/** Moves to the row before; a forward cursor can not. */
	default boolean previous() throws Exception {
		return false;
	}
}
