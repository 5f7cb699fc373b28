package DortaVio;

/**
 * Runs a query (a SELECT, or a statement the data source runs as it is) through the connection's data
 * access chain, with the statement's parameters; an Offline connection runs it against its cache database.
 */
public class SelectEvaluator extends StatementHandle {

	/** The most rows asked of the source at a time (0: the fetch size decides). */
	private int maxRows;

	public SelectEvaluator() {
		super();
		this.flags = FLAG_QUERY;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	@Override
	public void prepare() throws Exception {
		super.prepare();
	}

	@Override
	protected ResultSetWrapper executeStatement() throws Exception {
		QueryStatement query = new QueryStatement(parsedStatement, parameters, null, null);
		// Offline: the rows come from the cache database, not from the source
		MetadataReader reader = connection.isOffline() ? connection.getCacheContext(false) : connection.getMetadataReader();
		return reader.executeQuery(new DefaultQueryRequest(connection, query), parameters, maxRows > 0 ? maxRows : fetchSize);
	}
}
