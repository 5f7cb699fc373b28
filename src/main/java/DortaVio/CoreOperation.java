package DortaVio;

/**
 * A generic REST operation of the script engine: it is initialized from its context, loads the
 * columns of its table, and formats filters for the request.
 */
public interface CoreOperation
{
	void initialize(QueryContext2 context) throws SqlException;

	void loadColumns() throws SqlException;

	/** Writes the filters (a table of {@link FilterClause}s by name) as XML or JSON. */
	String format(Object filter, String format) throws SqlException;

	/** Called during {@link #initialize} before the columns are loaded. */
	void onInitialize() throws SqlException;
}
