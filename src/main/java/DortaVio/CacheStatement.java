/*
 * Runs parsed cache commands: opening, committing and rolling back named transactions, renaming a
 * table, copying rows from a live query into a cache table, and applying deleted rows to one.
 * setStatement clears transferOptions, and initialize or prepare rebuild them from the connection
 * string and the query; validate reads them, so one of those must run first. resolveTransaction
 * either finds a named transaction in the static openTransactions table, which all statements
 * share, or opens a private cache context in bulkTransfer. executeStatement then dispatches on the
 * query kind and drops any temporary table it made, and close releases the private context.
 */
package DortaVio;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A statement that executes declarative cache commands such as rollback and get_deleted.
 * Results from these commands are returned in specially crafted result sets.
 */
public class CacheStatement extends BaseCacheQuery {

	/**
	 * The time of the most recently modified record.
	 */
	public static final String LAST_RECORD_MAX_TIME = "LAST_RECORD_MAX_TIME";
	/**
	 * The total number of rows affected/returned by the cache command.
	 */
	public static final String AFFECTED_ROWS = "AFFECTED_ROWS";
	/**
	 * A code associated with an error resulting from the execution of the cache command.
	 */
	public static final String LAST_ERROR_CODE = "LAST_ERROR_CODE";
	/**
	 * An error message resulting from the execution of the cache command.
	 */
	public static final String LAST_ERROR_MESSAGE = "LAST_ERROR_MESSAGE";

	/**
	 * List of open transactions
	 */
	public static final Hashtable<String, MetadataReader> openTransactions = new Hashtable<>();

	/**
	 * Built once by initOptions and set back to null by setStatement; validate, executeStatement,
	 * selectFromCache and the temp-table helpers all dereference it.
	 */
	public TransferOptions transferOptions;
	/**
	 * A named transaction taken from openTransactions, or one set from outside; when present it
	 * wins over bulkTransfer in getBulkTransfer and getDataAccess, and close leaves it open
	 * because commit or rollback owns its lifetime.
	 */
	private MetadataReader transactionAccess;
	private HookRegistry hookRegistry;
	/**
	 * When null, executeOn runs SQL through a new statement on the connection and column lookups
	 * use connection.listColumns.
	 */
	private MetadataReader cacheAccess;
	/**
	 * Private cache context opened by resolveTransaction when there is no transaction id; close
	 * closes it and clears it.
	 */
	private MetaDataProvider bulkTransfer;
	private RowFilter rowFilter;
	private ColumnList<ColumnMeta2> columnFilters;
	/**
	 * Column maps keyed by the unquoted qualified table name; setStatement does not clear them, so
	 * they are reused for the life of this statement.
	 */
	private Hashtable<String, ColumnLocator> cachedTables = new Hashtable<>();

	/**
	 * Hardcoded name for cache temporary table.
	 */
	private static final String TEMP_TABLE_NAME = "vendor_cache_temporary_table";

	public CacheStatement() {
		// Enables the provider flag check in validate.
		this(true);
	}

	public CacheStatement(boolean checkCache) {
		// False skips the connection flag check in validate, so the statement can run without it.
		this.checkCache = checkCache;
	}

	/** Sets the parameter values the statement is run with. */
	public void setBindings(ColumnList2 bindings) {
		this.parameters = bindings;
	}

	/** Sets the hooks told of the rows this statement writes to the cache. */
	public void setHookRegistry(HookRegistry hookRegistry) {
		this.hookRegistry = hookRegistry;
	}

	public void setTransactionAccess(MetadataReader transactionAccess) {
		this.transactionAccess = transactionAccess;
	}

	public void setCacheAccess(MetadataReader cacheAccess) {
		this.cacheAccess = cacheAccess;
	}

	public void setRowFilter(RowFilter rowFilter) {
		// Placed first in the chain that buildRowFilter returns.
		this.rowFilter = rowFilter;
	}

	public void setColumnFilters(ColumnList<ColumnMeta2> columnFilters) {
		// A non-empty list makes selectFromCache wrap the live rows in a ColumnMappingResultSet.
		this.columnFilters = columnFilters;
	}

	@Override
	public void setStatement(ParsedStatement command) {
		super.setStatement(command);
		// initOptions only builds options while the field is null, so clearing it here makes the
		// next initialize or prepare read the new query.
		transferOptions = null;
	}

	@Override
	public void initialize() {
		super.initialize();
		initOptions();
	}

	@Override
	public void prepare() throws Exception {
		super.prepare();
		initOptions();
	}

	@Override
	public void close()
			throws Exception {
		// Only the context this statement opened is closed; a named transaction stays registered
		// in openTransactions.
		if (bulkTransfer instanceof MetadataReader) {
			((MetadataReader) bulkTransfer).close();
		}
		bulkTransfer = null;

		super.close();
	}

	@Override
	protected void validate()
			throws Exception {
		super.validate();

		// The flag value 128 is tested as given; a provider without it rejects every cache
		// command.
		if (this.checkCache && !connection.hasFlag(128)) {
			throw ExceptionFactory.create("CacheStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {"CACHE"});
		}

		if (parsedStatement == null) {
			throw ExceptionFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] {"<NULL>"});
		}

		if (parsedStatement.getQuery() == null) {
			throw ExceptionFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] {parsedStatement.getSql()});
		}

		QueryInfo info = parsedStatement.getQuery();
		JoinVisitable from = info.getFrom();

		// With no FROM clause, only a rename or an autonomous query such as a transaction command
		// is accepted.
		if (from == null) {
			if (!info.isRename()) {
				if (!info.isAutonomous()) {
					throw ExceptionFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] {parsedStatement.getSql()});
				}
			}

		} else if (from instanceof DeleteClause
				|| from instanceof QueryBuilder
					&& ((QueryBuilder) from).getTables().size() == 1
					&& !(from instanceof UnionResult)) {
			// Reached for any DeleteClause, or for a QueryBuilder with one table that is not a
			// UnionResult, since && binds tighter than ||. Batch size must be at least 1, and with
			// autoCommit, meaning no transaction id, a timeout below -1 is rejected.
			if (transferOptions.batchSize < 1) {
				throw new Exception(ExceptionFactory.format("Invalid batch size: [{0}]", transferOptions.batchSize));
			} else if (transferOptions.autoCommit && transferOptions.timeoutSeconds < -1) {
				throw new Exception(ExceptionFactory.format("Invalid transaction size: [{0}]", transferOptions.timeoutSeconds));
			}

		} else {
			// Joins, unions and other FROM shapes are rejected here, before anything runs.
			throw ExceptionFactory.create("ExecutionException", "Unsupported cache query: {0}",
					new Object[] {getDialect().format(from)});
		}

	}

	/**
	 * Resolves the transaction access for the parsedStatement.
	 */
	@Override
	protected void resolveTransaction()
			throws Exception {
		// Autonomous queries need no data context and leave both fields untouched.
		QueryInfo info = parsedStatement.getQuery();
		String transId = info.getTransactionId();

		if (!info.isAutonomous()) {
			if (StringUtils.isEmpty(transId)) {
				// A context is opened only once; a later execute on the same statement reuses
				// bulkTransfer until close.
				if (transactionAccess == null && bulkTransfer == null) {
					MetadataReader transaction = connection.getCacheContext(true);
					bulkTransfer = (MetaDataProvider) transaction;
					transaction.beginTransaction();
				}

			} else {
				// A named id must refer to a transaction already opened by a BEGIN on some
				// statement, or the call fails here.
				transactionAccess = findTransaction(transId);

				if (transactionAccess == null) {
					throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] {transId});
				}
			}
		}

	}

	@Override
	protected ResultSetWrapper executeStatement()
			throws Exception {
		// prepareQuery hands back the same QueryInfo it receives.
		QueryInfo info = prepareQuery(
				parsedStatement.getQuery());
		JoinVisitable from = info.getFrom();
		String transactionId = info.getTransactionId();
		// The temp table is created before the try so the finally can drop it; a null name,
		// returned when one is already set, makes the drop do nothing.
		String tableName = ensureTempName();

		try {
			// Transaction commands and rename are tested before the FROM type, because they take
			// priority over any FROM the query has.
			if (info.isBeginTransaction()) {
				return openTransaction(transactionId);

			} else if (info.isCommitTransaction()) {
				return commitTransaction(transactionId);

			} else if (info.isRollbackTransaction()) {
				return rollbackTransaction(transactionId);

			} else if (info.isRename()) {
				return renameTable(info.getTable(), info.getNewName());

			} else if (from instanceof QueryBuilder) {
				return selectFromCache();

			} else if (from instanceof DeleteClause) {
				return deleteFromCache();
			}

			throw ExceptionFactory.create("CacheStatement", "Unsupported cache query: {0}",
					new Object[] {getDialect().format(info.getFrom())});
		} finally {
			dropTempTable(tableName);

		}

	}

	@Override
	protected ResultSetWrapper afterExecute(ResultSetWrapper resultSet)
			throws Exception {
		// The counted total is logged and passed to the hooks as the change count, narrowed to
		// int.
		long totalRows = ColumnCatalog.countRows(resultSet);

		if (parsedStatement.getQuery() != null) {
			connection.log(MessageFormatter.format("Cache: {0} rows inserted or updated.", totalRows), 1, "META", "Cache ");
			// Hooks are told only when the query names a target table.
			if (hookRegistry != null && parsedStatement.getQuery().getTable() != null) {
				hookRegistry.notifyChange(parsedStatement.getQuery().getTable(), (int) totalRows, 0);
			}
		}

		return super.afterExecute(resultSet);
	}

	/**
	 * Initializes the default Transfer options.
	 */
	private void initOptions() {
		// Does nothing if options already exist or no connection is set, so a second call cannot
		// override options changed in between.
		if (transferOptions == null && connection != null) {
			Context2 ctx = Context2.create(connection.getConnectionString(), null, null);

			if (StringUtils.isEmpty(ctx.tempTableName)) {
				// Falls back to the fixed name when the connection string names no temp table.
				ctx.tempTableName = TEMP_TABLE_NAME;
			}

			QueryInfo info = parsedStatement.getQuery();

			if (info == null) {
				// A statement without a query still gets options, built from an empty QueryInfo.
				info = new QueryInfo(null);
			}

			JoinVisitable from = info.getFrom();

			transferOptions = new TransferOptions();

			// flagsPrimary is 1 for a no-query statement, 3 for a Relation source, 4 for a delete
			// clause and 0 otherwise; selectFromCache treats values above 1 as remote.
			if (!info.isNoQuery()) {
				if (from instanceof Relation) {
					transferOptions.flagsPrimary = 3;
				} else if (from instanceof DeleteClause) {
					transferOptions.flagsPrimary = 4;
				} else {
					transferOptions.flagsPrimary = 0;
				}

			} else {
				transferOptions.flagsPrimary = 1;
			}

			// flagsTertiary starts at 58 or 0, and a force refresh or dropTable sets bit 1, so a
			// non-static query with alterSchema and forceRefresh gets 58 | 1 = 59.
			if (!info.isStatic() && ctx.alterSchema) {
				transferOptions.flagsTertiary = 58;
			} else {
				transferOptions.flagsTertiary = 0;
			}

			if (info.isForceRefresh() || ctx.dropTable) {
				transferOptions.flagsTertiary = transferOptions.flagsTertiary | 1;
			}

			// Bit 1 is retain or truncate, bit 2 skipIndexes and bit 4 noPrimaryKey; for example
			// truncateTable plus noPrimaryKey gives 1 | 4 = 5.
			transferOptions.flagsSecondary = 0;

			if (info.isRetain() || ctx.truncateTable) {
				transferOptions.flagsSecondary = transferOptions.flagsSecondary | 1;
			}

			if (ctx.skipIndexes) {
				transferOptions.flagsSecondary = transferOptions.flagsSecondary | 2;
			}

			if (ctx.noPrimaryKey) {
				transferOptions.flagsSecondary = transferOptions.flagsSecondary | 4;
			}

			// upperCase wins when both case options are set.
			if (ctx.upperCase) {
				transferOptions.retryCount = 1;
			} else if (ctx.lowerCase) {
				transferOptions.retryCount = 2;
			} else {
				transferOptions.retryCount = 0;
			}

			transferOptions.verbose = false;
			transferOptions.batchSize = ctx.batchSize;
			transferOptions.timeoutSeconds = ctx.timeout;
			transferOptions.pollIntervalMs = ctx.pollInterval;
			// Left null so ensureTempName creates a fresh temp table for each execute.
			transferOptions.charsetName = null;
			transferOptions.trimWhitespace = !ctx.keepWhitespace;
			transferOptions.maxErrors = ctx.maxErrors;
			// True exactly when the query names no transaction, which also enables the timeout
			// check in validate.
			transferOptions.autoCommit = StringUtils.isEmpty(info.getTransactionId());
			transferOptions.sortMode = ctx.sortAscending ? 0 : 1;
			transferOptions.rowLimit = ctx.rowLimit;
			transferOptions.startRow = ctx.startRow;
			transferOptions.strictMode = true;
			transferOptions.defaultValue = ctx.tempTableName;
			transferOptions.overwrite = ctx.mergeAlways;
			transferOptions.prefix = ctx.prefix;
			transferOptions.suffix = ctx.suffix;
			transferOptions.compress = ctx.compress;
			// selectFromCache looks for the word SoftDelete in this value to decide whether
			// deleted rows are wrapped.
			transferOptions.encryptionKey = ctx.deleteOption;
		}
	}

	/**
	 * Performs processing required before query execution.
	 */
	private QueryInfo prepareQuery(QueryInfo info)
			throws Exception {
		ExecutionOptions options = new ExecutionOptions();

		options.setTimeout(connection.getTimeout());
		options.setRetries(7);
		options.setCommand(new PushedQuery(null, info, StatementType.CACHE));

		return info;
	}

	/**
	 * Opens a transaction.
	 */
	private ResultSetWrapper openTransaction(String transactionId)
			throws Exception {
		// Begin, commit and rollback all require a non-empty id.
		if (StringUtils.isEmpty(transactionId)) {
			throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
		}

		// The existence check and the put happen under one lock, so two statements cannot open the
		// same id.
		synchronized (openTransactions) {
			// Keys are stored normalized; commit, rollback and findTransaction normalize the same
			// way, so lookups must always pass through normalize.
			String transId = StringUtils.normalize(transactionId);

			if (openTransactions.containsKey(transId)) {
				throw ExceptionFactory.create("ExecutionException", "Transaction [{0}] is already open.", new Object[] {transactionId});
			}

			// The new context stays open with autocommit off across statements until a commit or
			// rollback with the same id.
			MetadataReader trans = connection.getCacheContext(true);

			trans.beginTransaction();
			trans.setAutoCommit(false);
			openTransactions.put(transId, trans);
		}

		if (connection.getLogWriter() != null) {
			connection.getLogWriter().log(3, "[ |Q-Id]\t[SQL |Transc] ",
					"The transaction '" + transactionId + "' is opened.", "SQL ", "Transc");
		}

		// Transaction commands return an empty result with an update count of 0.
		return new EmptyResultBuilder(connection, null).withCount(0).build();
	}

	/**
	 * Commits a transaction.
	 */
	private ResultSetWrapper commitTransaction(String transactionId)
			throws Exception {
		if (StringUtils.isEmpty(transactionId)) {
			throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
		}

		synchronized (openTransactions) {
			String transId = StringUtils.normalize(transactionId);

			if (!openTransactions.containsKey(transId)) {
				throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] {transactionId});
			}

			// If commit or close throws, remove is not reached and the id stays registered.
			MetadataReader trans = openTransactions.get(transId);

			trans.commit();
			trans.close();
			openTransactions.remove(transId);
		}

		if (connection.getLogWriter() != null) {
			connection.getLogWriter().log(3, "[ |Q-Id]\t[SQL |Transc] ",
					"The transaction '" + transactionId + "' is committed.", "SQL ", "Transc");
		}

		return new EmptyResultBuilder(connection, null).withCount(0).build();
	}

	/**
	 * Rolls back a transaction.
	 */
	private ResultSetWrapper rollbackTransaction(String transactionId)
			throws Exception {
		if (StringUtils.isEmpty(transactionId)) {
			throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
		}

		synchronized (openTransactions) {
			String transId = StringUtils.normalize(transactionId);

			if (!openTransactions.containsKey(transId)) {
				throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] {transactionId});
			}

			// Mirrors commitTransaction; the entry is removed only when rollback and close both
			// succeed.
			MetadataReader trans = openTransactions.get(transId);

			trans.rollback();
			trans.close();
			openTransactions.remove(transId);
		}

		if (connection.getLogWriter() != null) {
			connection.getLogWriter().log(3, "[ |Q-Id]\t[SQL |Transc] ",
					"The transaction '" + transactionId + "' is rollbacked.", "SQL ", "Transc");
		}

		return new EmptyResultBuilder(connection, null).withCount(0).build();
	}

	/**
	 * Renames table.
	 */
	private ResultSetWrapper renameTable(TableRef2 oldName, String newName)
			throws Exception {
		// Both the old table name and the new name must be non-empty, or the method throws without
		// running anything.
		if (oldName != null && !StringUtils.isEmpty(oldName.getName()) && !StringUtils.isEmpty(newName)) {
			NewTableClause nt = new NewTableClause(new TableRef2(newName));
			RenameStatement rStatement = new RenameStatement(null);

			rStatement.setNewTable(nt);
			rStatement.setOldTable(oldName);

			ExpressionFormatter eb = ExpressionFormatter.create();

			eb.append(rStatement);

			QueryStatement statement = new QueryStatement(
					PushedQuery.parse(eb.getText()),
					1, null, null);

			if (connection.getLogWriter() != null) {
				connection.getLogWriter().log(4, "[ |Q-Id]\t[EXEC|Orignl] ",
						"Executing SQL: '" + statement.getCommand().getSql() + "'.", "EXEC", "Orignl");
			}

			try {
				// Runs on the named transaction if there is one, else on this statement's own
				// context.
				QueryRequest command = getDataAccess().createRequest(statement);

				ResultSetWrapper rsww = getDataAccess().executeQuery(command, new ParameterList(), 0);

				if (connection.getLogWriter() != null) {
					connection.getLogWriter().log(3, "[ |Q-Id]\t[EXEC|Orignl] ",
							"Executed SQL: '" + statement.getCommand().getSql() + "'.", "EXEC", "Orignl");
				}

				return rsww;

			} catch (Exception ex) {
				if (connection.getLogWriter() != null) {
					connection.getLogWriter().log(1, "[ |Q-Id]\t[SQL |Transc] ",
							"Error: " + StringUtils.describe(ex), "SQL ", "Transc");
				}

				// Errors are logged and then rethrown unchanged to the caller.
				throw ex;
			}

		} else {
			throw new Exception("Cannot rename table without original name and new name");
		}

	}

	private ResultSetWrapper executeOn(String sql, ColumnList2 parameters, int fetchSize)
			throws Exception {
		// Without cacheAccess, a new statement is built on the connection and switched to cache
		// mode 1 when it is a cache query, then given the fetch size.
		if (cacheAccess == null) {
			StatementFactory factory = new StatementFactory();
			StatementHandle stm = factory.create(connection, 1, sql);

			if (stm instanceof BaseCacheQuery) {
				((BaseCacheQuery) stm).setCacheMode(1);
			}

			stm.setFetchSize(fetchSize);

			return stm.execute(parameters);
		}

		QueryRequest command = cacheAccess.createRequest(
				new QueryStatement(
						PushedQuery.parse(sql),
						1));
		return cacheAccess.executeQuery(command, parameters, fetchSize);
	}

	/**
	 * Copies new records from the live component to the destination cache table.
	 */
	private ResultSetWrapper selectFromCache()
			throws Exception {
		long start = System.currentTimeMillis();
		MetaDataProvider bulk;
		QueryInfo info;
		Relation relation;
		ResultSetWrapper rsw = null;
		int liveFetchSize;

		bulk = getBulkTransfer();

		info = parsedStatement.getQuery();
		relation = (Relation) info.getFrom();

		liveFetchSize = this.fetchSize;

		// Only flagsPrimary 3 or 4 counts as remote; otherwise the live fetch size is forced to 2
		// whatever this.fetchSize is.
		boolean remote = transferOptions.flagsPrimary > 1;

		if (!remote) {
			liveFetchSize = 2;
		}

		ColumnLocator columnsMap = null;

		// The column map is built only when hasPrimaryFlag(1) is true, and each table's columns
		// are fetched at most once per statement.
		boolean useColumnMap = transferOptions.hasPrimaryFlag(1);

		if (useColumnMap) {
			TableRef2 table = relation.getTable();
			String name = StringUtils.unquote(table.getQualifiedName());

			if (!cachedTables.containsKey(name)) {
				if (cacheAccess == null) {
					cachedTables.put(name, new ColumnLocator(connection.listColumns(table.getCatalog(),
							table.getSchema(), table.getName())));
				} else {
					cachedTables.put(name, new ColumnLocator(cacheAccess.getColumns(table.getCatalog(),
							table.getSchema(), table.getName())));
				}
			}

			columnsMap = cachedTables.get(name);
		}

		ExpressionFormatter eb = ExpressionFormatter.create();

		// The relation is rendered in the cache context's dialect, not the caller's.
		eb.setDialect(connection.getCacheContext(false).getConfig());
		eb.append(relation);

		String query = eb.getText();
		rsw = executeOn(query, parameters, liveFetchSize);

		long selectTime = System.currentTimeMillis();

		if (connection.getLogWriter() != null) {
			connection.getLogWriter().log(2, "[ |Q-Id]\t[SQL |Cache ] ",
					"Retrieving the live ResultSet is finished. Elapsed time: " + (selectTime - start) + "ms", "SQL ",
					"Cache ");
		}

		// Wrappers nest in a fixed order: column mapping, then the row filter chain, soft delete
		// and the MaxRows limit, each wrapping the previous, so later steps see rows already
		// mapped and filtered.
		if (useColumnMap || transferOptions.rowLimit > 0 || columnFilters != null && columnFilters.size() > 0) {
			rsw = new ColumnMappingResultSet(
					rsw, columnsMap, columnFilters, transferOptions.rowLimit);
		}

		RowFilter filterChain = buildRowFilter(bulk);

		if (filterChain != null) {
			PushedQuery command = new PushedQuery(query, relation, StatementType.SELECT);

			rsw = new FilteredResultSet(filterChain, command, rsw);
		}

		if (StringUtils.containsWord(transferOptions.encryptionKey, "SoftDelete")) {
			rsw = new SoftDeleteResultSet(rsw);
		}

		long transformTime = System.currentTimeMillis();

		if (connection.getLogWriter() != null) {
			connection.getLogWriter().log(2, "[ |Q-Id]\t[SQL |Cache ] ",
					"Transforming ResultSet is finished. Elapsed time: " + (transformTime - selectTime) + "ms", "SQL ",
					"Cache ");
		}

		try {
			// MaxRows applies only when the connection property is above 0; the default of -1
			// disables it.
			if (connection.getIntProperty("MaxRows", -1) > 0) {
				rsw = new LimitedResultSet(rsw, connection.getIntProperty("MaxRows", -1));
			}

			// The transfer writes into the query's target table, and its outcome becomes the
			// one-row status result.
			return buildResultSet(bulk.transfer(rsw, info.getTable(), transferOptions), connection);

		} catch (Exception ex) {
			if (connection.getLogWriter() != null) {
				connection.getLogWriter().log(0, "[ |Q-Id]\t[META|Cache ] ", "Cache failed: " + StringUtils.describe(
						ex), "META", "Cache ");
			}

			throw ex;

		} finally {
			try {
				if (rsw != null) {
					// Closing the outer wrapper ends the live query; close errors are swallowed so
					// they cannot hide the transfer result or its exception.
					rsw.close();
				}
			} catch (Exception ex) {
			}
			long cacheTime = System.currentTimeMillis();
			if (connection.getLogWriter() != null) {
				connection.getLogWriter().log(2, "[ |Q-Id]\t[SQL |Cache ] ",
						"Caching is finished. Elapsed time: " + (cacheTime - start) + "ms", "SQL ", "Cache ");
			}
		}

	}

	/**
	 * Applies the records deleted at the live source to the destination cache table.
	 */
	public ResultSetWrapper deleteFromCache()
			throws Exception {
		QueryInfo info;
		MetaDataProvider bulk;
		ResultSetWrapper rsw = null;

		info = parsedStatement.getQuery();
		ColumnInfo2[] cols = null;

		try {
			TableRef2 table = info.getTable();

			// Any failure reading the destination's columns leaves cols null and is treated as a
			// missing table.
			cols = getDataAccess().getColumns(table.getCatalog(),
					table.getSchema(), table.getName());
		} catch (Exception ex) {
			//cannot determine the columns from destination table
		}

		if (cols == null || cols.length == 0) {
			if (connection.getLogWriter() != null) {
				connection.getLogWriter().log(2, "[ |Q-Id]\t[META|Cache ] ",
						"Skipping GetDeleted: The Destination table does not exist.", "META", "Cache ");
			}

			// A missing or column-less destination is skipped, and a status row built from default
			// ProcessingOptions is returned.
			return (buildResultSet(new ProcessingOptions(), connection));
		}

		// Fetched only after the table check, so a missing bulk provider fails only when there is
		// work to do.
		bulk = getBulkTransfer();

		DeleteClause dc = (DeleteClause) info.getFrom();
		ExpressionFormatter eb = ExpressionFormatter.create();

		eb.setDialect(connection.getCacheContext(false).getConfig());
		eb.append(dc);

		// Uses this statement's fetch size as it is, unlike selectFromCache, which may force it to
		// 2.
		rsw = executeOn(eb.getText(), parameters, fetchSize);

		try {
			return buildResultSet(bulk.transfer(rsw, info.getTable(), transferOptions), connection);
		} catch (Exception ex) {
			if (connection.getLogWriter() != null) {
				connection.getLogWriter().log(0, "[ |Q-Id]\t[META|Cache ] ", "Delete from Cache failed: " + StringUtils.describe(
						ex), "META", "Cache ");
			}

			throw ex;
		} finally {
			try {
				if (rsw != null) {
					rsw.close();
				}
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * Create a temporary table, if the user didn't specify a staging table.
	 */
	private String ensureTempName() {
		String name;

		// A temp table is created only while charsetName is empty; its name is stored there and
		// returned so dropTempTable can remove it.
		if (StringUtils.isEmpty(transferOptions.charsetName)) {
			name = TempTableManager.assignName(this, ClockProvider.nextId());
			TempTableManager.create(name, true);
			transferOptions.charsetName = name;
			return name;
		}

		return null;
	}

	/**
	 * Drop a temporary table, if necessary.
	 */
	private void dropTempTable(String name) {
		if (!StringUtils.isEmpty(name)) {
			TempTableManager.drop(name);
			// Clearing the name makes the next execute create a new temp table.
			transferOptions.charsetName = null;
		}
	}

	/**
	 * Gets the bulk transfer provider of the current transaction.
	 */
	private MetaDataProvider getBulkTransfer()
			throws Exception {
		// A named transaction must itself be a MetaDataProvider; otherwise this throws even when
		// bulkTransfer is set.
		if (transactionAccess != null) {
			if (transactionAccess instanceof MetaDataProvider) {
				return (MetaDataProvider) transactionAccess;
			}
			throw new Exception("Unable to cast the DataContext to IBulkTransfer");
		}

		if (bulkTransfer == null) {
			throw new Exception("Unable to cast the DataContext to IBulkTransfer");
		}

		return this.bulkTransfer;
	}

	private MetadataReader getDataAccess()
			throws Exception {
		if (transactionAccess != null) {
			return transactionAccess;
		}

		// bulkTransfer is used only when it is also a MetadataReader.
		if (bulkTransfer instanceof MetadataReader) {
			return (MetadataReader) bulkTransfer;
		}

		throw new Exception("Unable to cast the Transfer to IDataAccess");
	}

	/**
	 * Attempts to find a transaction with the supplied key.
	 */
	private MetadataReader findTransaction(String transactionId) {
		if (!StringUtils.isEmpty(transactionId)) {
			String transId = StringUtils.normalize(transactionId);
			MetadataReader trans;

			// The reader found is shared with every statement using the same id; this method
			// neither opens nor closes it.
			synchronized (openTransactions) {
				if (!openTransactions.containsKey(transId)) {
					return null;
				}

				trans = openTransactions.get(transId);
			}

			return trans;
		}

		return null;
	}

	/**
	 * Builds the row filter chain applied to the live result set.
	 */
	private RowFilter buildRowFilter(MetaDataProvider bulk) throws Exception {
		boolean isCloud = bulk instanceof CosmosDbMetaData;
		RowFilter filterChain = rowFilter;
		boolean useFilter = transferOptions.maxErrors > 0 || transferOptions.trimWhitespace;

		// With no error limit, no trimming and no isCloud provider, the caller's rowFilter is
		// returned as is and may be null.
		if (!useFilter && !isCloud) {
			return filterChain;
		}

		RowFilterBuilder rtf = new RowFilterBuilder();

		if (useFilter) {
			rtf.setMaxErrors(transferOptions.maxErrors);
			rtf.setTrimWhitespace(transferOptions.trimWhitespace);
		}

		if (isCloud) {
			String identifierPattern = null;
			// Any failure to read the identifier pattern is only logged, and the filter is built
			// without a pattern.
			QueryStatement headerStatement = new QueryStatement(
					PushedQuery.parse("SELECT [VALUE] FROM [SYS_SQLINFO] WHERE [NAME] = 'IDENTIFIER_PATTERN'"),
					1,
					null, null);

			QueryRequest headerCommand = null;
			ResultSetWrapper rsw = null;

			try {
				headerCommand = ((CosmosDbMetaData) bulk).compile(headerStatement);
				rsw = ((CosmosDbMetaData) bulk).execute(headerCommand, null, 0);

				if (rsw.next()) {
					identifierPattern = (String) rsw.getValue(0, Types.VARCHAR);
				}

			} catch (Exception ex) {
				if (connection.getLogWriter() != null) {
					connection.getLogWriter()
							.log(
									3,
									"",
									"[ |Q-Id]\t[{1}|{2}] Unable to get the identifier pattern to normalize the column name, error: {0}",
									new String[] {
											StringUtils.describe(ex),
											"META",
											"Cache "
									},
									"META",
									"Cache ");
				}

			} finally {
				// The result and the command are closed in separate try blocks so a failure
				// closing one still lets the other close.
				try {
					if (rsw != null) {
						rsw.close();
					}
				} catch (Exception ex) {
				}

				try {
					if (headerCommand != null) {
						headerCommand.close();
					}
				} catch (Exception ex) {
				}
			}

			if (!StringUtils.isEmpty(identifierPattern)) {
				rtf.setIdentifierPattern(identifierPattern);
			}
		}

		// The caller's filter runs before the built one; with no caller filter the built filter is
		// returned alone.
		return filterChain == null ? rtf : new ChainedRowFilter(filterChain, rtf);
	}

	/**
	 * Builds an {@link ResultSetWrapper} from the processed result received from the Bulk Transfer
	 * Provider
	 */
	private static ResultSetWrapper buildResultSet(ProcessingOptions processingResult, Connection2 connection)
			throws Exception {
		// The query builder and dummy table only name the columns; the data come from the single
		// row built below.
		QueryBuilder qb = new QueryBuilder(null);
		ColumnList cl = new ColumnList();

		cl.add(new ColumnRef(LAST_RECORD_MAX_TIME));
		cl.add(new ColumnRef(AFFECTED_ROWS));
		cl.add(new ColumnRef(LAST_ERROR_CODE));
		cl.add(new ColumnRef(LAST_ERROR_MESSAGE));

		qb.setColumns(cl);
		qb.setTable(new TableRef2("dummy"));

		Vector row = new Vector<>();
		// LAST_RECORD_MAX_TIME takes the status value and AFFECTED_ROWS the row count.
		row.add(processingResult.status);
		row.add(processingResult.rowCount);

		// With a message, the error code is an empty string and the message its description;
		// without one, both columns are null.
		if (processingResult.message != null) {
			row.add("");
			row.add(StringUtils.describe(processingResult.message));
		} else {
			row.add(null);
			row.add(null);
		}

		ColumnInfo2[] metaData = new ColumnInfo2[4];

		int idx = 0;
		metaData[idx++] = columnMetadata(LAST_RECORD_MAX_TIME, Types.TIMESTAMP, 0);
		metaData[idx++] = columnMetadata(AFFECTED_ROWS, Types.INTEGER, 0);
		metaData[idx++] = columnMetadata(LAST_ERROR_CODE, Types.VARCHAR, 50);
		metaData[idx++] = columnMetadata(LAST_ERROR_MESSAGE, Types.VARCHAR, 2000);

		Vector rows = new Vector();

		rows.add(row);

		// The update count equals the AFFECTED_ROWS value.
		return new EmptyResultBuilder(connection, connection).setData(metaData, rows)
				.setUpdateCount(processingResult.rowCount).build();
	}

	private static ColumnMeta columnMetadata(String name, int sqlType, int columnSize) {
		// Only name, SQL type and size vary; index -1 and the other fixed values are the same for
		// all four status columns.
		return new ColumnMeta(-1, "", "", "", "", name, name, sqlType, 0, columnSize, 0, 0, false, false, false, true,
				true, false, false, null, null, null);
	}

}
