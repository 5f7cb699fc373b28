package DortaVio;

/**
 * The context in which a SQL function is evaluated: the connection (session), the SQL dialect,
 * and the statement and table metadata readers of the query that calls the function.
 */
public abstract class FunctionContext {

    /**
     * Gets the connection (session) that runs the query.
     */
    public abstract DbConnection getSession();

    /**
     * Gets the SQL dialect of the query.
     */
    public abstract SqlDialect getDialect();

    /**
     * Gets the metadata reader of the query.
     */
    public abstract ValueReader getMetadata();

    /**
     * Gets the statement reader of the query.
     */
    public abstract ValueReader getStatement();
}
