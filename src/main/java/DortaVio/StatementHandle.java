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
	/** Flag: the statement writes to the source (a licence error that the connection deferred stops it). */
	public static final int FLAG_WRITE = 4;

	protected Connection2 connection;
	/** The connection, under the name the REPLICATE statement uses (its own connection field is the cache's). */
	protected Connection2 database;
	protected ParsedStatement parsedStatement;
	protected ColumnList2 parameters;
	protected int fetchSize;
	/** The most rows the result gives; 0 for all. */
	protected int maxRows;
	protected int mode;
	protected int kind;
	protected int flags;
	protected boolean scrollable;
	protected boolean cancelled;
	protected boolean closed;
	/** Whether the statement checks that the provider allows it (CACHE, LOADMEMORYQUERY). */
	protected boolean checkCache = true;
	/** When the statement started running (System.currentTimeMillis()). */
	protected long startTime;
	/** The catalog the statement runs in, when it is not the connection's. */
	protected String catalog;
	/** Whether the statement checks that the provider declares the operation it runs (EXECUTE, INSERT...). */
	protected boolean checkProviderOperations;
	/** The request the statement was prepared to, run again while its parent statement reuses it. */
	protected QueryRequest defaultInfo;
	/** The statement that runs this one as a part of itself, or null. */
	protected StatementHandle parent;
	/** The statement the handle runs (set with {@link #setStatement}, as parsedStatement). */
	protected ParsedStatement statement;
	/** The table the statement writes, once resolved. */
	protected TableRef2 table;
	/** The request the statement was prepared to. */
	protected QueryRequest command;
	/** The options the statement's queries are run with (see {@link QueryStatement}), or null. */
	protected Object queryOptions;
	/** The options of the command the statement's queries are run with, or null. */
	protected Object commandOptions;
	/** The key columns of the statement's tables by alias (lower case), once read (see Connection2.getKeyTable). */
	protected java.util.Hashtable<String, ResultColumnList> keyTable;
	/** Whether the staging table of a batch is dropped once the statement ran. */
	protected boolean dropBatchTable = true;

	protected StatementHandle() {
	}

	public void setConnection(Connection2 connection) {
		this.connection = connection;
		this.database = connection;
	}

	/** Makes the statement a part of another one, which prepares it once and runs it again. */
	public void setParent(StatementHandle parent) {
		this.parent = parent;
	}

	/** The number of result sets the statement gives. */
	public int getResultCount() {
		return 1;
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
		this.statement = statement;
	}

	public Object getQueryOptions() {
		return this.queryOptions;
	}

	public Object getCommandOptions() {
		return this.commandOptions;
	}

	/** The table the statement writes: the target of its statement. */
	protected TableRef2 resolveTable() {
		return this.statement.getTarget();
	}

	/** Readies a statement to run: its columns qualified with a table alias bound to that table. */
	protected void bind(ParsedStatement statement) {
		statement.normalizeWith(Rules.of(new String[] { "ResolveTableAlias" }), getJoinContext());
	}

	/** Resolves the table of the handle's statement before the statement is normalized. */
	protected void preprocess() throws Exception {
		this.table = resolveTable();
	}

	/**
	 * Normalizes the handle's statement with the rules of the connection.
	 * @return true when the statement may have changed, so its table is resolved again
	 */
	public boolean normalizeStatement() throws Exception {
		if (this.statement == null) {
			return false;
		}
		this.statement.normalizeWith(Rules.of(new String[] { "ResolveTableAlias" }), getJoinContext());
		return true;
	}

	/** Writes the literal values of a statement in the formats of the connection's locale. */
	protected void applyConversion(ParsedStatement statement) throws Exception {
		new LocaleValueConverter(this.connection).apply(statement);
	}

	/**
	 * Gives the parameters bound to a statement the formats of the source's date and time texts
	 * (DATE, TIME, else date-time), so their date values are written as the data source reads them.
	 */
	protected void applyParameters(ParsedStatement statement, ColumnList2 parameters, DateFormatSettings formats) {
		for (Param param : parameters.params()) {
			if (param == null || param.getFormat() != null) {
				continue;
			}
			String format = null;
			if (param.getType() == java.sql.Types.DATE) {
				format = formats.getDateFormat();
			} else if (param.getType() == java.sql.Types.TIME) {
				format = formats.getTimeFormat();
			}
			param.setFormat(format != null ? format : formats.getDatetimeFormat());
		}
	}

	/** The reader that runs the statement's queries: the connection's. */
	protected MetadataReader getMetadataReader() {
		return connection.getMetadataReader();
	}

	/** What the statement's rules read from the connection: the columns of its tables. */
	protected JoinContext getJoinContext() {
		return new ConnectionRuleContext(connection);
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
		StatementType type = this.parsedStatement == null ? null : this.parsedStatement.getType();
		boolean writes = type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE || type == StatementType.UPSERT;
		return writes ? this.flags | FLAG_WRITE : this.flags;
	}

	public boolean isScrollable() {
		return this.scrollable;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/** Limits the rows of the result; 0 for all. */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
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

	/**
	 * Rejects a statement whose WHERE clause filters on columns that are not key columns of the
	 * table it changes, when the connection does not allow such columns there.
	 */
	protected void handleNonKeyColumns(ParsedStatement statement) throws Exception {
		throw ErrorFactory.create(405);
	}

	/**
	 * Checks a column set by a statement against the key columns of its table: a key column whose
	 * values the data source gives itself (read-only or auto-increment) cannot be set.
	 */
	protected static void validateKeyColumn(Connection2 conn, Column column, ResultColumnList keys) throws Exception {
		String name = column.getName();
		if (!keys.isKey(name)) {
			return;
		}
		ColumnInfo2 key = keys.getColumn(name);
		if (key.isReadOnly() || key.isAutoIncrement()) {
			throw ExceptionFactory.create("ReadOnlyException",
				"Column [{0}] could not be updated. This column is read-only.", new Object[] { name });
		}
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

	/**
	 * The values written in a procedure call (EXEC name @p = 'v', ... or CALL name('v', ...)) are parameters of
	 * the call: by their name, or by their position ("1", "2"...); a ? is bound by the application instead.
	 */
	private void bindCallArguments() {
		CallStatement call = this.parsedStatement == null ? null : this.parsedStatement.getCall();
		for (int i = 0; call != null && i < call.getParams().size(); i++) {
			LiteralValue value = call.getParams().get(i);
			String name = call.getParamNames().get(i);
			if (!value.isParameter()) {
				this.parameters.add(new Param(name == null ? String.valueOf(i + 1) : name.startsWith("@") ? name.substring(1) : name, value.getValue()));
			}
		}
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
		this.startTime = System.currentTimeMillis();
		this.parameters = parameters == null ? new ColumnList2() : parameters;
		bindCallArguments();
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
		if (this.maxRows > 0 && result != null) {
			result = new LimitedResultSet(result, this.maxRows);
		}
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
