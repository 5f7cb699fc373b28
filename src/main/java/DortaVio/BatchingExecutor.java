package DortaVio;

/**
 * The stage of the data access chain where the requests a source keeps pending (batched writes) are
 * sent: {@link #flush()} makes the source send them.
 */
public class BatchingExecutor extends BaseMetadataContext {

	public BatchingExecutor(DbConnection connection, MetadataReader next) {
		super(connection, next);
	}

	/** Sends the pending requests of the stages after this one. */
	@Override
	public void flush() throws Exception {
		if (next != null) {
			next.flush();
		}
	}
}
