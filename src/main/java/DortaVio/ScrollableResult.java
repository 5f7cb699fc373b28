package DortaVio;

/**
 * A result that can tell its position and be moved within its rows.
 */
public interface ScrollableResult {

	/** Moves to a row (-1: after the last row read); false when it cannot. */
	boolean seek(int row) throws Exception;

	/** The number of rows before the current position. */
	int getPosition() throws Exception;

	/** True when the rows are kept in memory. */
	boolean isBuffered();
}
