package DortaVio;

/**
 * Callbacks for query processing. Every method may fail with SqlException.
 */
public interface RowHandler
{
	void handle(QueryContext2 con, DbConnection connection, PropertyBag bag) throws SqlException;
	
	void finish() throws SqlException;

	/** A row of a streaming reader is complete in the context. */
	void onRow(RowContext context) throws SqlException;

	/** A row of the column repeat element of a streaming reader is complete in the context. */
	void onRowPath(RowContext context) throws SqlException;
}
