package DortaVio;

/**
 * An operation set that is told the connection it serves before the engine uses it.
 */
public interface ConnectionAwareOperations extends OperationSet
{
	void configure(Connection2 connection) throws SqlException;
}
