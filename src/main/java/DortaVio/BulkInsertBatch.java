package DortaVio;

/**
 * The batch executor of the statements whose table the source supports bulk operations for
 * (BULK_INSERT, BULK_UPDATE, BULK_DELETE, BULK_UPSERT); the statements are run through the same
 * handles as the default batch, which hand the whole batch to the source's executor.
 */
public class BulkInsertBatch extends BatchExecutor {

	public BulkInsertBatch(Connection2 connection) {
		super(connection);
	}
}
