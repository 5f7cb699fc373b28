package DortaVio;

/**
 * The executor of one page of a multi-threaded query, kept in the {@link StateStore} between pages.
 */
public class StatePayload {
	public StatementExecutor executor;

	public StatePayload(StatementExecutor executor) {
		this.executor = executor;
	}

	/** Closes the result set of the executor (when it holds resources) and forgets both. */
	public void release() throws Exception {
		StatementExecutor current = this.executor;
		this.executor = null;
		if (current != null && current.resultSet != null) {
			if (current.resultSet instanceof AutoCloseable) {
				((AutoCloseable) current.resultSet).close();
			}
			current.resultSet = null;
		}
	}
}
