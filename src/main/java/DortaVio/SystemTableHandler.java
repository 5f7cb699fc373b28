package DortaVio;

/**
 * A handler of the system tables of the remoting server (the information schema): it works on a
 * connection, and tells for a statement how much of it the handler runs itself.
 */
interface SystemTableHandler {

	/** How much of a query the handler runs. */
	ClauseVisitor executeStatement(QueryStatement statement) throws Exception;

	/** How much of a statement that changes data the handler runs. */
	ClauseVisitor executeUpdate(QueryStatement statement) throws Exception;

	DbConnection getConnection();

	void setConnection(DbConnection connection);

	/** Whether results follow the one being read. */
	boolean hasMoreResults() throws Exception;
}
