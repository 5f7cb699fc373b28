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
	/** Whether the statement checks that the provider allows it (CACHE, LOADMEMORYQUERY). */
	protected boolean checkCache = true;
	/** The catalog the statement runs in, when it is not the connection's. */
	protected String catalog;

	protected StatementHandle() {
	}

	public void setConnection(Connection2 connection) {
		this.connection = connection;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	/** The catalog the statement runs in: the one set, else the connection's. */
	public String getCatalog() {
		return this.catalog != null ? this.catalog : this.connection.getCatalog();
	}

	public ParsedStatement getParsedStatement() {
		return this.parsedStatement;
	}

	/** Sets the parsed statement the handle runs. */
	public void setStatement(ParsedStatement statement) {
		this.parsedStatement = statement;
	}

	/** The formatter that writes statements in the SQL of the connection's dialect. */
	protected ExpressionFormatter getDialect() {
		return ExpressionFormatter.create(connection.getDialectOrDefault());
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

	/** Reads the settings that decide what is checked. */
	protected void readValidationSetting() {
	}

	// checks before the statement runs; by default there is nothing to check

	protected void validate() throws Exception {
	}

	protected void validateProvider() throws Exception {
	}

	protected void validateExecution() throws Exception {
	}

	protected void checkProcedureExists() throws Exception {
	}

	protected void checkUpdateAllowed() throws Exception {
	}

	/** Joins or starts the transaction the statement runs in. */
	protected void resolveTransaction() throws Exception {
	}

	// preparation; by default nothing is needed

	protected void prepare() throws Exception {
	}

	protected void prepareCache() throws Exception {
	}

	protected void prepareUpdate() throws Exception {
	}

	protected void beforeExecute() throws Exception {
	}

	/** Runs the statement. */
	protected abstract ResultSetWrapper executeStatement() throws Exception;

	// after the statement ran; by default the result is given as it is

	protected ResultSetWrapper afterExecute(ResultSetWrapper result) throws Exception {
		return result;
	}

	protected ResultSetWrapper processResult(ResultSetWrapper result) throws Exception {
		return result;
	}

	protected void finish() throws Exception {
	}

	/** Lets go of what the statement holds; called when it is closed. */
	protected void dispose() throws Exception {
	}

	/**
	 * Runs the statement with parameters: it is initialized, checked, prepared and run, and its
	 * result finished.
	 */
	public ResultSetWrapper execute(ColumnList2 parameters) throws Exception {
		if (this.closed) {
			throw new SqlException("StatementException", "The statement is closed.");
		}
		this.parameters = parameters == null ? new ColumnList2() : parameters;
		this.cancelled = false;
		initialize();
		readValidationSetting();
		validate();
		validateProvider();
		validateExecution();
		checkProcedureExists();
		checkUpdateAllowed();
		resolveTransaction();
		prepare();
		prepareCache();
		prepareUpdate();
		beforeExecute();
		ResultSetWrapper result = processResult(afterExecute(executeStatement()));
		finish();
		return result;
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
		if (!this.closed) {
			this.closed = true;
			dispose();
		}
	}

	public void release() throws Exception {
		close();
	}
}
