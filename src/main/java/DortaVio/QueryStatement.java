package DortaVio;

/**
 * A statement as a request to run: the parsed statement, the kind of request (1 for SQL, 4 when
 * the text names a stored procedure), the options it is run with and attributes set on it.
 */
public class QueryStatement {
	/** A SQL statement. */
	public static final int KIND_SQL = 1;
	/** A stored procedure named by the text. */
	public static final int KIND_PROCEDURE = 4;

	private final ParsedStatement parsed;
	private int kind;
	private Object options;
	private Object attributes;
	private Object commandOptions;
	private int queryTimeout;
	private final String id = Long.toString(NEXT_ID.incrementAndGet());

	private static final java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong();

	public QueryStatement(ParsedStatement parsed, int kind) {
		this.parsed = parsed;
		this.kind = kind;
	}

	/**
	 * A statement run with options.
	 * @param parsed the statement
	 * @param options the options of the query, or the kind of request as an Integer
	 * @param attributes attributes of the request, or null
	 * @param commandOptions options of the command, or null
	 */
	public QueryStatement(ParsedStatement parsed, Object options, Object attributes, Object commandOptions) {
		this.parsed = parsed;
		if (options instanceof Integer) {
			this.kind = (Integer) options;
		} else {
			this.kind = KIND_SQL;
			this.options = options;
		}
		this.attributes = attributes;
		this.commandOptions = commandOptions;
	}

	/** The id of the request, unique in the process (the Q-Id of the log lines). */
	public String getId() {
		return id;
	}

	/** The parsed statement. */
	public ParsedStatement getParsed() {
		return parsed;
	}

	/** See {@link #getParsed()}. */
	public ParsedStatement getParsedStatement() {
		return parsed;
	}

	/** See {@link #getParsed()}. */
	public ParsedStatement getStatement() {
		return parsed;
	}

	/** See {@link #getParsed()}. */
	public ParsedStatement getCommand() {
		return parsed;
	}

	/** See {@link #getParsed()}. */
	public ParsedStatement getQuery() {
		return parsed;
	}

	/** The kind of request: 1 for SQL, 4 for a stored procedure named by the text. */
	public int getKind() {
		return kind;
	}

	/** See {@link #getKind()}. */
	public int getRequestType() {
		return kind;
	}

	/** The text of the statement. */
	public String getSql() {
		return parsed == null ? null : parsed.getSql();
	}

	/** The object the request is on: the procedure or table named by the statement. */
	public String getObjectName() {
		if (parsed == null) {
			return null;
		}
		if (kind == KIND_PROCEDURE) {
			return parsed.getSql();
		}
		String name = parsed.getTableName();
		return name != null ? name : parsed.getSql();
	}

	/** The options of the query, or null. */
	public Object getOptions() {
		return options;
	}

	/** The options of the command, or null. */
	public Object getCommandOptions() {
		return commandOptions;
	}

	public Object getAttributes() {
		return attributes;
	}

	public void setAttributes(Object attributes) {
		this.attributes = attributes;
	}

	/** The timeout in seconds (0 for none). */
	public int getQueryTimeout() {
		return queryTimeout;
	}

	public void setQueryTimeout(int seconds) {
		this.queryTimeout = seconds;
	}

	/** The syntax error of the statement, or null. */
	public Exception getError() {
		return parsed == null ? null : parsed.getError();
	}

	/** Whether the statement calls a stored procedure. */
	public boolean isProcedureCall() {
		return kind == KIND_PROCEDURE || (parsed != null && parsed.isProcedureCall());
	}

	/** The SELECT statement, or null. */
	public QueryBuilder getSelect() {
		return parsed == null ? null : parsed.getSelect();
	}

	/** The columns of the statement. */
	public ColumnList<Column> getColumns() {
		return parsed == null ? new ColumnList<Column>() : parsed.getColumns();
	}

	/** The WHERE condition, or null. */
	public Expression getWhere() {
		return parsed == null ? null : parsed.getWhere();
	}

	/** The joins of the query (none for other statements). */
	public ColumnList<JoinItem> getJoins() {
		QueryBuilder q = getSelect();
		return q == null ? new ColumnList<JoinItem>() : q.getJoins();
	}

	/** The GROUP BY expressions of the query. */
	public ColumnList<AbstractSignatureNode> getGroupBy() {
		QueryBuilder q = getSelect();
		return q == null ? new ColumnList<AbstractSignatureNode>() : q.getGroupBy();
	}

	/** The ORDER BY items of the query. */
	public ColumnList<OrderItem> getOrderBy() {
		QueryBuilder q = getSelect();
		return q == null ? new ColumnList<OrderItem>() : q.getOrderBy();
	}

	/** The LIMIT of the query, or -1. */
	public int getLimit() {
		QueryBuilder q = getSelect();
		return q == null ? -1 : q.getLimit();
	}

	/** The OFFSET of the query, or -1. */
	public int getOffset() {
		QueryBuilder q = getSelect();
		return q == null ? -1 : q.getOffset();
	}

	/** The table the statement works on, or null. */
	public TableRef2 getTableRef() {
		return parsed == null ? null : parsed.getTableRef();
	}

	/** The table of the statement that goes by the given name or alias, or null. */
	public TableRef2 getTableByName(String name) {
		return parsed == null ? null : parsed.getTableByName(name);
	}

	@Override
	public String toString() {
		return getSql();
	}
}
