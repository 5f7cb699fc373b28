package DortaVio;

/**
 * Logs the queries that go through the data access chain, with their time and result.
 */
public class LoggingExecutor extends BaseMetadataContext {

	public LoggingExecutor(DbConnection connection, MetadataReader next) {
		super(connection, next);
	}

	private void log(int level, String message) {
		LogWriter log = context == null ? null : context.getLogWriter();
		if (log != null) {
			log.log(level, "EXEC", message);
		}
	}

	@Override
	public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception {
		String sql = request.getStatement() == null ? null : request.getStatement().getSql();
		log(3, "Executing query: [" + sql + "]");
		long start = System.currentTimeMillis();
		try {
			ResultSetWrapper result = super.executeQuery(request, parameters, fetchSize);
			log(3, "Executed query: [" + sql + "] (" + (System.currentTimeMillis() - start) + " ms)");
			return result;
		} catch (Exception ex) {
			log(1, "Query failed: [" + sql + "] " + StringUtils.getErrorMessage(ex));
			throw ex;
		}
	}
}
