package DortaVio;

/**
 * The batch executor of a connection whose source has no bulk operation for the statements: it runs the
 * statements of the batch one by one.
 */
public class DefaultBatchExecutor extends BatchExecutor {

	public DefaultBatchExecutor(Connection2 connection) {
		super(connection);
	}
}
