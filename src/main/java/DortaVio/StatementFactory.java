package DortaVio;

/**
 * Makes the handle that runs a statement: it parses the SQL and picks the handle of its kind (query,
 * insert, update, delete, upsert, cache, replicate, procedure call), tied to the connection.
 */
public class StatementFactory {

	public StatementFactory() {
	}

	/** Parses the SQL and makes its handle. */
	public StatementHandle create(Connection2 connection, int mode, String sql) throws Exception {
		return create(connection, mode, ParsedStatement.parse(sql));
	}

	/** Makes the handle of a parsed statement. */
	public StatementHandle create(Connection2 connection, int mode, ParsedStatement statement) throws Exception {
		StatementHandle handle = newHandle(statement);
		handle.setConnection(connection);
		handle.setStatement(statement);
		handle.setMode(mode);
		return handle;
	}

	/** Same as {@link #create(Connection2, int, String)}. */
	public StatementHandle prepare(Connection2 connection, int mode, String sql) throws Exception {
		return create(connection, mode, sql);
	}

	/** Same as {@link #create(Connection2, int, String)}. */
	public StatementHandle createStatement(Connection2 connection, int mode, String sql) throws Exception {
		return create(connection, mode, sql);
	}

	/** The handle for the kind of the statement. */
	protected StatementHandle newHandle(ParsedStatement statement) throws Exception {
		if (statement.isProcedureCall()) {
			return new StoredProcedureStatement();
		}
		StatementType type = statement.getType();
		if (type == StatementType.INSERT) {
			return new InsertCommand();
		} else if (type == StatementType.UPDATE) {
			return new UpdateCommand();
		} else if (type == StatementType.DELETE) {
			return new DeleteCommand();
		} else if (type == StatementType.UPSERT) {
			return new UpsertCommand();
		} else if (type == StatementType.CACHE || type == StatementType.CHECKCACHE) {
			return new CacheStatement();
		} else if (type == StatementType.REPLICATE) {
			return new ReplicateCommand();
		} else if (type == StatementType.EXEC || type == StatementType.SP) {
			return new StoredProcedureStatement();
		}
		return new SelectEvaluator();
	}
}
