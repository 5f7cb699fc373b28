package DortaVio;

/**
 * A destination that rows are copied into in bulk: a cache or replication database, or the
 * synchronizer of one cache table.
 */
public interface MetaDataProvider {
	/**
	 * Copies the rows of a reader into a table, creating or altering the table as the options say.
	 * @param source rows to copy
	 * @param target destination table
	 * @param options transfer options
	 * @return the outcome: rows inserted, updated and deleted
	 */
	ProcessingOptions transfer(ResultSetWrapper source, TableRef2 target, TransferOptions options) throws Exception;
}
