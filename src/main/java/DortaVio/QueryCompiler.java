package DortaVio;

/**
 * Compiles SQL text into a query the connection's executor runs.
 */
public class QueryCompiler {

	public QueryCompiler() {
	}

	/**
	 * Parses the SQL and binds it to the connection.
	 *
	 * @param type the statement type passed to the executor.
	 */
	public AbstractQueryObject compile(final Connection2 connection, final int type, String sql) throws Exception {
		final ParsedStatement parsed = ParsedStatement.parse(sql);
		return new AbstractQueryObject() {
			@Override
			public QueryObject execute(ColumnList2 parameters) throws Exception {
				MetadataReader executor = connection.getExecutor();
				QueryRequest request = executor.createRequest(new QueryStatement(parsed, type));
				final ResultSetWrapper rs = executor.executeQuery(request, parameters, 1);
				final boolean hasRows;
				try {
					hasRows = rs != null && rs.next();
				} finally {
					if (rs != null)
						rs.close();
				}
				return new QueryObject() {
					@Override
					public boolean hasRows() {
						return hasRows;
					}
				};
			}
		};
	}
}
