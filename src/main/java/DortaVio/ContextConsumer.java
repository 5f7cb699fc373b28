package DortaVio;

/**
 * An operation that takes what it needs from its context before it runs.
 */
public interface ContextConsumer
{
	void attachContext(QueryContext2 context) throws SqlException;
}
