package DortaVio;

/**
 * Makes the engine connections of a connection pool.
 */
public interface PooledConnectionFactory {

	/** A new connection, not opened yet. */
	PooledConnection create() throws SqlException;
}
