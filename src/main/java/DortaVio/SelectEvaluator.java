package DortaVio;

/**
 * Runs a query (a SELECT, or a statement the data source runs as it is) through the connection's data
 * access chain, with the statement's parameters. An Offline connection runs it against its cache database;
 * with AutoCache the tables it reads are replicated to the cache first (again only once the last copy is
 * older than CacheTolerance seconds) and it runs against the cache. The MaxRows property limits the rows of a query
 * that neither aggregates nor groups.
 */
public class SelectEvaluator extends BaseCacheQuery {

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
		ParsedStatement parsedStatement = parameters.isEmpty() ? this.parsedStatement : this.parsedStatement.bind(parameters);
		if (SystemTableExecutor.answers(parsedStatement)) {
			SystemTableExecutor system = new SystemTableExecutor(connection);
			return SystemTableExecutor.isPlain(parsedStatement) ? system.query(parsedStatement, parameters)
					: system.evaluateInEngine(parsedStatement, parameters, maxRows > 0 ? maxRows : fetchSize);
		}
		QueryStatement query = new QueryStatement(parsedStatement, parameters, null, null);
		MetadataReader reader;
		if (cacheMode == MODE_CACHE) {
			// a cache statement reads the source
			reader = connection.getMetadataReader();
		} else if (connection.isOffline()) {
			reader = connection.getCacheContext(false);
		} else if (connection.getBooleanProperty("AutoCache", false) && parsedStatement.getSelect() != null) {
			for (TableRef2 table : TableRefCollector.collect(parsedStatement.getStatement())) {
				replicate(table);
			}
			reader = connection.getCacheContext(false);
		} else {
			reader = connection.getMetadataReader();
		}
		ResultSetWrapper result = reader.executeQuery(new DefaultQueryRequest(connection, query), parameters, maxRows > 0 ? maxRows : fetchSize);
		// MaxRows limits the rows of a query without aggregation or GROUP BY
		int limit = connection.getIntProperty("MaxRows", -1);
		QueryBuilder select = parsedStatement.getSelect();
		if (limit > 0 && result != null && select != null && select.getGroupBy().isEmpty() && !EngineStage.hasAggregate(select)) {
			result = new LimitedResultSet(result, limit);
		}
		return result;
	}

	/** Copies a table read by the query to the cache, unless its last copy is within CacheTolerance. */
	private void replicate(TableRef2 table) throws Exception {
		final int tolerance = connection.getIntProperty("CacheTolerance", 600);
		ReplicateCommand replicate = new ReplicateCommand() {
			@Override
			public void initialize() {
				super.initialize();
				cacheTolerance = tolerance;
			}
		};
		JdbcConnection statement = new JdbcConnection(null);
		statement.setTable(new TableRef2(table.getName()));
		statement.setSourceTable(statement.getTable());
		replicate.setConnection(connection);
		replicate.setStatement(new ParsedStatement(statement));
		try {
			replicate.execute(parameters);
		} finally {
			replicate.close();
		}
	}
}
