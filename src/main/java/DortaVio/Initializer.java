package DortaVio;

/**
 * Prepares the properties of an operation once its context and connection are known.
 */
public interface Initializer
{
	void initialize(QueryContext2 context, Connection2 connection, PropertyBag properties) throws SqlException;
}
