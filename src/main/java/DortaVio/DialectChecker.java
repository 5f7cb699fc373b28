package DortaVio;

/**
 * Tells whether the text of a statement to cache must be written again in the SQL of the cache
 * (the SQLite dialect of the engine) before it is run.
 */
public class DialectChecker {
	private final Connection2 connection;
	private final ColumnList2 parameters;

	public DialectChecker(Connection2 connection, ColumnList2 parameters) {
		this.connection = connection;
		this.parameters = parameters;
	}

	/** Whether the statement's text differs from the text the cache dialect writes of its tree. */
	public boolean requiresRewrite(ParsedStatement statement) throws Exception {
		if (statement == null || statement.getStatement() == null || statement.getSql() == null) {
			return false;
		}
		String rewritten = ExpressionFormatter.forDialect("Sqlite").format(statement.getStatement());
		boolean differs = !rewritten.equals(statement.getSql().trim());
		if (differs && connection != null) {
			connection.log("The cache query is written in the cache dialect: " + rewritten, 3, "META", "Cache ");
		}
		return differs;
	}

	public ColumnList2 getParameters() {
		return parameters;
	}
}
