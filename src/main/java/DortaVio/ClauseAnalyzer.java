package DortaVio;

/**
 * Works out which parts of a query the data source of a connection runs.
 */
public interface ClauseAnalyzer {

	/** Analyzes a statement against the connection's capabilities. */
	ClauseVisitor analyzeQuery(QueryStatement statement) throws Exception;

	/** The result for a statement the source does not run at all. */
	ClauseVisitor analyzeDefault(QueryStatement statement) throws Exception;

	void setConnection(DbConnection connection);

	DbConnection getConnection();
}
