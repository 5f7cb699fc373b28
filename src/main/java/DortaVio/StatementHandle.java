package DortaVio;

/**
 * A statement the engine runs itself (CACHE, REPLICATE, INSERT staging, stored procedures...):
 * it is given its connection and parameters, checked, prepared, run, and its result finished.
 */
public abstract class StatementHandle {
	/** Flag: the statement returns rows. */
	public static final int FLAG_QUERY = 1;
	/** Flag: the statement changes rows. */
	public static final int FLAG_UPDATE = 2;
	/** Flag: the statement keeps the connection usable after a failure. */
	public static final int FLAG_RECOVERABLE = 4;

	protected Connection2 connection;
	protected ParsedStatement parsedStatement;
	protected ColumnList2 parameters;
	protected int fetchSize;
	protected int mode;
	protected int kind;
	protected int flags;
	protected boolean scrollable;
	protected boolean cancelled;
	protected boolean closed;

	protected StatementHandle() {
	}

	public void setConnection(Connection2 connection) {
		this.connection = connection;
	}

	public Connection2 getConnection() {
		return this.connection;
	}

	public ParsedStatement getParsedStatement() {
		return this.parsedStatement;
	}

	public ColumnList2 getParameters() {
		return this.parameters;
	}

	/** The way the statement runs (1 insert, 2 update, 3 delete, 4 upsert for batches). */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return this.mode;
	}

	public int getKind() {
		return this.kind;
	}

	public int getFlags() {
		return this.flags;
	}

	public boolean isScrollable() {
		return this.scrollable;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/** Called before the statement runs, once its connection and parameters are set. */
	public void initialize() {
	}

	/** Checks the statement before it runs; the default has nothing to check. */
	protected void validate() throws Exception {
	}

	/** Makes what the statement needs before it runs; the default needs nothing. */
	protected void prepare() throws Exception {
	}

	/** Runs the statement. */
	protected abstract ResultSetWrapper executeStatement() throws Exception;

	/** Finishes the result of the statement; the default gives it as it is. */
	protected ResultSetWrapper afterExecute(ResultSetWrapper result) throws Exception {
		return result;
	}

	/** Runs the statement with parameters: initialize, validate, prepare, run, finish. */
	public ResultSetWrapper execute(ColumnList2 parameters) throws Exception {
		if (this.closed) {
			throw new SqlException("StatementException", "The statement is closed.");
		}
		this.parameters = parameters == null ? new ColumnList2() : parameters;
		this.cancelled = false;
		initialize();
		validate();
		prepare();
		return afterExecute(executeStatement());
	}

	public ResultSetWrapper executeQuery(ColumnList2 parameters) throws Exception {
		return execute(parameters);
	}

	/** Asks the running statement to stop; it looks at {@link #isCancelled()} between steps. */
	public void cancel() {
		this.cancelled = true;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public void close() throws Exception {
		this.closed = true;
	}

	public void release() throws Exception {
		close();
	}
}
