package DortaVio;

/**
 * The result of a filter on a row, as the join stages test it:
 * {@link #ROW_ONE} keeps the row.
 */
public interface MatchResult extends Outcome {

	/** The row matches. */
	MatchResult ROW_ONE = TriState.TRUE;

	/** The row does not match. */
	MatchResult ROW_NONE = TriState.FALSE;

	/** The match is unknown (a NULL took part). */
	MatchResult ROW_UNKNOWN = TriState.UNKNOWN;
}
