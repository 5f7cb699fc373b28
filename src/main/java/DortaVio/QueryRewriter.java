package DortaVio;

/**
 *  Accepts the connection and statement to process and returns the statements to execute.
 */
public interface QueryRewriter {

    /**
     * One input statement may produce several statements to execute.
     */
    public QueryStatement[] rewrite(Connection2 conn, QueryStatement stmt) throws SqlException;

}
