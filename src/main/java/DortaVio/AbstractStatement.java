package DortaVio;

/**
 * Base of the statements the engine runs as operations: they keep the context they are
 * prepared with, release what they hold when closed, and describe themselves.
 */
public abstract class AbstractStatement
{
	protected QueryContext2 context;

	/** Keeps the context the statement runs in. */
	public void prepare(QueryContext2 context) throws SqlException
	{
		this.context = context;
	}

	public QueryContext2 getContext()
	{
		return context;
	}

	/** Releases what the statement holds. */
	public abstract void close() throws SqlException;

	/** A description of the statement. */
	public abstract String getDescription();
}
