package DortaVio;

/**
 * A batch of statements sent to a database together: statements (with their parameters) are
 * added, executed at once, and each one's update count or error is read back by its index.
 */
public interface BatchStatement {
	void addBatch(ParsedStatement statement) throws Exception;

	void addBatch(ParsedStatement statement, ColumnList2 parameters) throws Exception;

	void clearBatch() throws Exception;

	/** Runs the statements added; gives the update count of each. */
	int[] executeBatch() throws Exception;

	/** The update count of the statement at the index, after {@link #executeBatch()}. */
	int getBatchResult(int index);

	/** The error of the statement at the index, or null. */
	Exception getBatchError(int index);

	/** The number of statements added. */
	int getBatchCount();

	/** Ends the batch: what was added and not executed is dropped. */
	default void close() throws Exception {
		clearBatch();
	}
}
