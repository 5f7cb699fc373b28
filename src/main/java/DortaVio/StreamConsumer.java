package DortaVio;

/**
 * Receives the rows a streaming reader (JSON or XML) completes, instead of the reader pushing
 * them to its context. By default a completed row is pushed to the context.
 */
public interface StreamConsumer
{
	/** A row is complete in the context (JSON reader). */
	default void consume(QueryContext2 context) throws SqlException
	{
		context.push();
	}

	/** A row is complete in the context (XML reader). */
	default void onRow(QueryContext2 context) throws SqlException
	{
		consume(context);
	}
}
