/*
 * Runs a REPLICATE statement that copies rows from provider tables, views or a query into cache
 * tables. initialize merges driver hints read from SYS_SQLINFO with the statement's option list
 * and stores any failure; prepare rethrows that failure, builds one ReplicateSource per table or
 * query, parses the start and end dates and opens the status tracker. executeStatement either
 * counts status rows or creates a temporary table, locks each source's target table and calls its
 * replicate method, summing the counts that afterExecute logs. Each source splits its rows into
 * time windows over a time-check column and, per window, runs an optional delete batch and then an
 * upsert batch through one CacheStatement, writing a status row after each.
 */
package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The overrides depend on call order: initialize fills options and initError, and prepare reads
 * both, so prepare must not run on an instance whose initialize was skipped.
 */
class ReplicateCommand extends StatementHandle {

    private final static String TABLE_PARAM = "table";
    private final static String TIME_CHECK_COLUMN_PARAM = "time_check_column";
    private final static String REPL_PARAM = "replparam";
    /**
     * Default for options.tempTableName, applied in initialize when the merged options leave that
     * name empty.
     */
    private static final String TEMP_TABLE_NAME = "cdata_replicate_temporary_table";
    /**
     * Sentinel returned by getTimeCheckColumn when no time-check column is found; keyColumn being
     * null means the lookup has not run yet, and every test against this value uses identity (==),
     * not equals.
     */
    private static ColumnRef NO_COLUMN = new ColumnRef(null);
    public static String SYNC_STATUS_DB = "cdata_sync_status.db";
    public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    private LogWriter logger;
    private ReplicateSource[] sources;
    /**
     * Parsed from options.startDate in prepare; getStartDateFor hands it to a window only when the
     * source has a time-check column.
     */
    private LobValue startDate;
    /**
     * Upper bound for every window: addInterval caps each window end at this value, and
     * ReplicationWindow.advance stops once a window end reaches it. prepare sets it to the current
     * time when no end date is given.
     */
    private LobValue endDate;
    /**
     * Running totals across all sources for one execution; reset at the start of executeStatement
     * and read by the log line in afterExecute.
     */
    private int rowsUpserted;
    private int rowsDeleted;
    /**
     * Stays null when options.noStatusTable is set; each status read or write in this document
     * checks for null first, except getStatusChecker, which is only reached after prepare created
     * it.
     */
    private QueryUtil statusTracker;
    /**
     * Filled lazily by getConnection or by setConnection; close releases it only when its state
     * reports a dedicated connection.
     */
    private ProviderContext2 connection;
    /**
     * Cache of name/value rows from SYS_SQLINFO, loaded once by loadSqlInfo.
     */
    private Hashtable<String, String> sqlInfo;
    /**
     * Holds the exception thrown in initialize so that it surfaces when prepare runs instead of
     * during setup.
     */
    private Exception initError;
    private SyncStatusManager statusChecker;
    public Context2 options;
    /**
     * Set to zero in initialize; shouldReplicate returns true for every source while it stays
     * zero.
     */
    public int cacheTolerance;

    public ReplicateCommand() {
        this(true);
    }

    /**
     * The flag goes into the inherited checkCache field, which validate reads to decide whether
     * the provider capability check runs.
     */
    public ReplicateCommand(boolean checkCapability) {
        super();
        this.checkCache = checkCapability;
    }

    @Override
    public void initialize() {
        super.initialize();

        try {
            // Driver info must be read before createOptions because the preferred cache options
            // and SQL capabilities come from it; getConnection may open a dedicated connection
            // here that close later releases.
            Hashtable<String, String> sqlInfo = loadSqlInfo(getConnection());
            Context2 driverOptions = createOptions(sqlInfo);

            // convertToMap returns null when the statement has no options, so Context2.create
            // receives null rather than an empty map in that case.
            Hashtable<String, String> options = convertToMap(
                    getReplicateStatement().getOptionList());
            this.options = Context2.create(
                    this.database.getConnectionString(), options, driverOptions);

            if (StringUtils.isNullOrEmpty(this.options.tempTableName)) {
                this.options.tempTableName = TEMP_TABLE_NAME;
            }

            // MergeAlways is read from the registry settings with false as default and overrides
            // whatever the merged options held.
            this.options.mergeAlways = CosmosDbRegistry.settings.getBoolean(ConfigKey.MergeAlways, false);
        }
        catch (Exception ex) {
            // Because options stays null after a failure here, prepare must throw initError before
            // touching options.
            initError = ex;
        }

        cacheTolerance = 0;
    }

    @Override
    protected void validate() throws Exception {
        super.validate();

        // With capability checking on, the database must report flag 64 or the statement is
        // rejected here, before prepare builds any source.
        if (checkCache && ! database.hasFlag(64)) {
            throw ExceptionFactory.create("ReplicationStatement",
                    "The provider does not allow the \"{0}\" operation.",
                    new Object[] { "REPLICATE" });
        }
    }

    @Override
    protected void prepare() throws Exception {
        // Thrown first because a failed initialize can leave options null, and every later step
        // reads it.
        if (initError != null) throw initError;

        // The logger is taken before buildSources because excludeTable logs through this field
        // while the sources are built.
        logger = database.getLogger();
        // buildSources also initializes every source, which fetches table metadata, so metadata
        // errors surface during prepare.
        sources = buildSources(getReplicateStatement());

        // In status-query mode no dates are parsed and no upgrade check runs; only the tracker is
        // created, unless noStatusTable is set, in which case executeStatement would reach
        // getStatusChecker with a null tracker.
        if (options.queryStatus) {
            if (!options.noStatusTable)
                statusTracker = QueryUtil.create(database, options);
        }
        else {
            // Cleared so that a missing ReplicateStartDate option leaves no value from an earlier
            // run; windows then fall back to resolveStartDate.
            startDate = null;
            if (! StringUtils.isNullOrEmpty(options.startDate)) {
                try {
                    startDate = LobValue.parse(options.startDate);
                } catch (Exception ex) {
                    // The two localized texts are joined into one message and the parse error is
                    // kept as the cause.
                    String s1 =  ExceptionFactory.localize(
                    "Failed to parse ReplicateStartDate.");

                    s1 += ExceptionFactory.localize(
                    "Error parsing date value [{0}].", new Object[] { options.startDate });

                    throw new Exception(s1, ex);

                }
            }

            // An empty end date becomes the current time at prepare, so rows changed after this
            // point fall outside every window of this run.
            if (StringUtils.isNullOrEmpty(options.endDate))
                endDate= LobValue.now();
            else {
                try {
                    endDate = LobValue.parse(options.endDate);
                } catch (Exception ex) {
                    String s1 =  ExceptionFactory.localize(
                    "Failed to parse ReplicateEndDate.");

                    s1 += ExceptionFactory.localize(
                    "Error parsing date value [{0}].", new Object[] { options.endDate });

                    throw new Exception(s1, ex);
                }
            }

            // Skip deletes when the environment settings ask for it.
            if (database.getSettings().skipDeletes()) {
                // Both fields are set because buildDeleteBatch accepts either one as the signal to
                // skip the delete pass.
                options.skipDeleted = true;
                options.deleteOption = "SkipDelete";
            }

            if (! options.noStatusTable) {
                // The tracker is created before getStatusChecker is called, since the checker is
                // built from the tracker's status table.
                statusTracker = QueryUtil.create(database, options);
                // An old-format status table stops the run here, before any temporary table or
                // lock is created.
                if (getStatusChecker().needsUpgrade()) {
                    throw ExceptionFactory.create(
                            "ReplicationStatement",
                            "The status table is the old version. Please run the upgrade statement first.",
                            new Object[0]);
                }
            }
        }
    }

    @Override
    protected void beforeExecute() throws Exception {
        super.beforeExecute();
        if (logger != null)
            logger.log(2, "[ |Q-Id]\t[EXEC|Orignl] ",
                    Messages.format("Executing query: [{0}]", new Object[] { parsedStatement.getSql() }),
                    "EXEC", "Orignl");
    }

    @Override
    protected ResultSetWrapper executeStatement() throws Exception {


        // Status mode returns the sum of status rows over all sources as the affected-row count;
        // for example, sources with 3 and 5 rows give 8, and no data is replicated.
        if (options.queryStatus) {
            int cnt = 0;
            for (ReplicateSource source : sources) {
                ResultSetWrapper status = queryStatus(source.statement);
                int rows = status.getAffectedRows();
                cnt += rows;
            }

            return new EmptyResultBuilder(database, null)
            .setAffectedRows(cnt)
            .build();
        }

        // Reset so that running the same command again does not add to the totals of the earlier
        // run.
        rowsUpserted = 0;
        rowsDeleted = 0;

        // Create a temporary table to store various statuses.
        String tempTable = null;

        try {
            // The temporary table name is derived from this command and the current time, and the
            // table is shared by every source in this run.
            tempTable = TempTableManager.assignName(this, LobValue.now().getTime());
            TempTableManager.create(tempTable, true);

            for (ReplicateSource source : sources) {
                TableLock lock = null;
                try {
                    // The lock is keyed on the target table, so two runs writing the same cache
                    // table wait for each other up to the timeout set in createTableLock.
                    lock = createTableLock(source.getReplicateTable());

                    // The statement's bind parameters are passed to the source, and
                    // ReplicateBatch.buildParameters adds the window bounds to them.
                    source.replicate(tempTable, getParameters());
                } catch (TableLockedException ex) {
                    // The cache table is locked, so the table is skipped.
                    if (logger != null)
                        logger.log(4, "[ |Q-Id]\t[META|Cache ] Warning ",
                                Messages.format("The [{0}] cache table is locked.",
                                        new Object[] { source.getReplicateTable().getName() }),
                                "META", "Cache ");
                    // A locked table is skipped with a warning; its counts are not added, and the
                    // finally block still releases the lock.
                    continue;
                } catch (Exception ex) {
                    if (logger != null)
                        logger.log(1, "[ |Q-Id]\t[META|Cache ] ",
                                Messages.format("Cache failed: {0}", new Object[] { StringUtils.getErrorMessage(ex) }),
                                "META", "Cache ");
                    // continueOnError only applies when there is more than one source; with a
                    // single source, every failure propagates.
                    if (options.continueOnError && sources.length > 1) continue;
                    throw ex;
                } finally {
                    // releaseLock accepts null for the case where createTableLock itself threw.
                    releaseLock(lock);
                }

                // Counts are added only after replicate returns normally, so a skipped or failed
                // source contributes nothing.
                rowsUpserted += source.getInsertedCount();
                rowsDeleted += source.getDeletedCount();
            }

            // Only upserted rows are reported as affected rows; deleted rows appear only in the
            // afterExecute log line.
            return new EmptyResultBuilder(database, null)
                .setAffectedRows(rowsUpserted)
                .build();
        } catch (Exception ex) {
            if (logger != null)
                logger.log(0, "[ |Q-Id]\t[SQL |Transc] ",
                        "Replication Failed. Error: " + WriteException.describe(ex), "SQL ", "Transc");
            throw ex;
        } finally {
           // The temporary table is dropped on both the success and the failure path.
           TempTableManager.drop(tempTable);
        }
    }

    @Override
    protected ResultSetWrapper afterExecute(ResultSetWrapper rs) throws Exception {
        if (logger != null) {
            // startTime here is the inherited field, not the local variable of the same name in
            // executeCacheQuery.
            String logMessage = Messages.format(
                "Executed  query: [{0}].  Success: {1} rows deleted "
                        + "{2}  rows inserted/updated ({3} ms).", parsedStatement.getSql(),
                rowsDeleted, rowsUpserted,
                System.currentTimeMillis() - startTime);
                logger.log(1, "[ |Q-Id]\t[SQL |Transc] ", logMessage, "SQL ", "Transc");
        }
        return rs;
    }

    @Override
    public void close() throws Exception {
        // A shared cache context obtained with getCacheContext(false) is left open here; only a
        // dedicated one is released and forgotten.
        if (connection != null && connection.getState().dedicated) {
            connection.release();
            connection = null;
        }
        super.close();
    }

    /** The REPLICATE statement being run. */
    JdbcConnection getReplicateStatement() {
        // The parsed statement is cast, so this only works when the parser produced a
        // JdbcConnection for REPLICATE.
        return (JdbcConnection) parsedStatement.getStatement();
    }

    public void setConnection(ProviderContext2 connection) {
        this.connection = connection;
    }

    /**
     * On first use this asks for a context with true; if that context is dedicated it is opened
     * and kept, otherwise a second context is requested with false and kept unopened. Later calls
     * return the cached value.
     */
    public ProviderContext2 getConnection() throws Exception {
        if (connection == null)
        {
            ProviderContext2 conn = database.getCacheContext(true);
            if (conn.getState().dedicated) {
                connection = conn;
                connection.open();
            } else {
                connection = database.getCacheContext(false);
            }
        }
        return connection;
    }

    public void registerHook(ChangeHook hook) throws Exception {
        // Both hook methods do nothing when the database has no hook registry.
        HookRegistry h = database.getHookRegistry();
        if (h != null) h.register(hook);
    }

    public void unregisterHook(ChangeHook hook) throws Exception {
        HookRegistry h = database.getHookRegistry();
        if (h != null) h.unregister(hook);
    }

    /**
     * Single point through which runAndStoreResult runs a command with the batch's parameters.
     */
    protected ResultSetWrapper executeCommand(CacheStatement cmd,
            ColumnList2 params) throws Exception {
        return cmd.execute(params);
    }

    /**
     * Writes one status row per batch. With no error message the status is "S" and the reference
     * date is the first non-null of startDate, maxDate, or now (the last only when a time-check
     * column exists and expectedRows is positive); otherwise the status is "E" with the error text
     * and no reference date. For example, startDate null and maxDate 10 gives reference date 10.
     * The callers in replicate pass the batch end date as startDate and cumulative insertedCount
     * as affectedRows.
     */
    private void logReplicationResult(JdbcConnection statement,
            int affectedRows, int expectedRows,
            LobValue now, LobValue startDate, LobValue maxDate,
            String errorMessage, Column column) throws Exception {
        LobValue refDate = null;
        String status;
        String statusText;
        int rowCount = affectedRows;
        // True when errorMessage is null or empty, which selects the "S" branch.
        boolean fail = StringUtils.isNullOrEmpty(errorMessage);
        if (fail) {
            if (startDate != null) refDate = startDate;
            if (refDate == null && maxDate != null)
                refDate = maxDate;
            if (refDate == null && column != NO_COLUMN && expectedRows > 0)
                refDate = now;
            status = "S";
            statusText = "Records affected: " + rowCount;
        } else {
            status = "E";
            statusText = errorMessage;
        }

        statusTracker.writeStatus(
            statement, refDate, now, status, statusText, rowCount, "");
    }

    /**
     * Builds the sources in one of three modes: every view and table of the provider, the tables
     * listed in the statement, or a single table or query. When options.S is non-empty, each table
     * becomes a query source whose target name is options.S followed by the table name. Afterwards
     * every source is initialized, excluded tables are dropped and include lists trim columns.
     */
    private ReplicateSource[] buildSources(
            JdbcConnection storageStatement) throws Exception {
        List<ReplicateSource> sources = new ArrayList<ReplicateSource>();
        String prefix = options.S;

        // Views are listed before tables, so when a view and a table share a name, findSource and
        // excludeTable act on the view first.
        if (storageStatement.replicatesAll())
        {
            // for these driver, if it doesn't support multiple catalogs or schemas
            // we should not send the catalog or schema
            boolean supportCatalog = CosmosDbRegistry.settings.getBoolean(ConfigKey.SupportsMultipleCatalogs, false);
            boolean supportSchema = CosmosDbRegistry.settings.getBoolean(ConfigKey.SupportsMultipleSchemas, false);

            ColumnCatalogResult discoveredViews = new ColumnCatalogResult(database.listViews(null, null, null));
            for (TableInfo view : discoveredViews.getRows()) {
                TableRef2 ref = new TableRef2(
                        supportCatalog ? view.getCatalog() : null,
                        supportSchema ? view.getSchema() : null,
                        view.getName());

                if (!StringUtils.isNullOrEmpty(prefix))
                    sources.add(createSourceForTable(ref, prefix));
                else
                    sources.add(new TableReplicateSource(this, ref));
            }

            ColumnCatalogResult discoveredTables = new ColumnCatalogResult(database.listTables(null, null, null));
            for (TableInfo table : discoveredTables.getRows()) {
                TableRef2 ref = new TableRef2(
                        supportCatalog ? table.getCatalog() : null,
                        supportSchema ? table.getSchema() : null,
                        table.getName());
                if (!StringUtils.isNullOrEmpty(prefix))
                    sources.add(createSourceForTable(ref, prefix));
                else
                    sources.add(new TableReplicateSource(this, ref));
            }

            // Each skip entry is parsed as a possibly qualified table name; the three parts are
            // taken as catalog, schema and name, and excludeTable logs a warning for entries that
            // match no source.
            String[] skipTables = CosmosDbRegistry.settings.getValues(ConfigKey.ReplicationSkipTables);
            if (skipTables != null && skipTables.length > 0) {
                for (String table : skipTables) {
                    String[] parsedTable = ParserUtils.parseTableName(new TokenStream(table));
                    excludeTable(sources,
                            new TableRef2(parsedTable[0], parsedTable[1], parsedTable[2]));
                }
            }
        } else if (storageStatement.getTables().size() > 0) {
            // Build a source for each listed table.

            for (TableRef2 dst : storageStatement.getTables()) {
                 if (!StringUtils.isNullOrEmpty(prefix))
                    sources.add(createSourceForTable(dst, prefix));
                 else
                    sources.add(new TableReplicateSource(this, dst));
            }
        } else {
            // The else-if is the complement of the first test, so exactly one single source is
            // added in this branch.
            if (storageStatement.getQuery() != null) {
                // If this is a query then just build a single source that
                // represents the query.
                sources.add(new QueryReplicateSource(this,
                        storageStatement.getTargetTableName(), storageStatement.getQuery()));
            } else if (storageStatement.getQuery() == null) {
                // If this is a table then build a source using meta-data available
                // from the database.
                sources.add(new TableReplicateSource(this, storageStatement.getTable()));
            }
        }

        // init must run before the include-column pass below, because source.columns is only
        // filled by init; excluded sources are still initialized first.
        for (ReplicateSource source : sources) source.init();

        // Exclusion goes through findSource, so an unqualified exclude name removes the first
        // source with that name whatever its catalog or schema.
        if (storageStatement.getExcludedTables().size() > 0) {
            for (TableRef2 table : storageStatement.getExcludedTables()) {
                excludeTable(sources, table);
            }
        }

        // Include columns must be table-qualified. They are grouped by the source their table
        // matches; columns whose table matches no source are ignored, sources with no listed
        // column keep all columns, and for a grouped source every column not listed is removed,
        // compared without case.
        if (storageStatement.getIncludedColumns().size() > 0) {
            HashMap<ReplicateSource, List<String>> included = new HashMap<ReplicateSource, List<String>>();
            for (Column column : storageStatement.getIncludedColumns()) {
                TableRef2 table = column.getTable();
                if (table == null || StringUtils.isNullOrEmpty(table.getName()))
                    throw ExceptionFactory.create("ReplicateStatement",
                            "The column '{0}' in the include expression must contain a table name, such as Table1.Column1",
                            new Object[] { column.getName() });
                ReplicateSource source = findSource(sources, table);
                if (source != null) {
                    if (!included.containsKey(source))
                        included.put(source, new ArrayList<String>());
                    included.get(source).add(column.getName());
                }
            }
            for (ReplicateSource source : included.keySet()) {
                // The columns are copied first so that removeColumn can change source.columns
                // while this loop walks the copy.
                List<Column> current = new ArrayList<Column>();
                for (Column column : source.columns) current.add(column);
                for (Column column : current) {
                    if (!containsName(included.get(source), column.getName()))
                        source.removeColumn(column.getName());
                }
            }
        }

        return sources.toArray(new ReplicateSource[sources.size()]);
    }

    /**
     * Case-insensitive membership test used by the include-column filter.
     */
    private static boolean containsName(List<String> names, String name) {
        for (String candidate : names) {
            if (StringUtils.equalsIgnoreCase(candidate, name)) return true;
        }
        return false;
    }

    /**
     * The final true argument is passed to listResultColumnsInternal unchanged; its meaning lies
     * in that method.
     */
    private ResultColumnList getTableMetadata(TableRef2 table) throws Exception {
        return database.listResultColumnsInternal(
                table.getCatalog(), table.getSchema(), table.getName(), true);
    }

    /**
     * Fetches column metadata for every table that the query references, keyed by the table key in
     * lower case; QueryReplicateSource.getMetadata looks entries up by lower-cased table name.
     */
    private Hashtable<String, ResultColumnList> buildMetadataMap(
            JoinVisitable query) throws Exception {
        Hashtable<String, ResultColumnList> map
            = new Hashtable<String, ResultColumnList>();
        ColumnList<TableRef2> tables = TableRefCollector.collect(query);
        for (TableRef2 table : tables) {
            map.put(table.getKey().toLowerCase(), database.listResultColumnsInternal(
                        table.getCatalog(), table.getSchema(), table.getName(), true));
        }
        return map;
    }

    /**
     * Looks the table up among views first and then among tables, returning the first row found;
     * if neither list has a match it throws, which aborts buildDeleteBatch and so the delete pass.
     */
    private TableInfo findTableDescriptor(TableRef2 table) throws Exception {
        ColumnCatalogResult result = new ColumnCatalogResult(database.listViews(
                table.getCatalog(), table.getSchema(), table.getName()));
        if (result != null && result.size() > 0)
            return result.getRow(0);
        result = new ColumnCatalogResult(database.listTables(table.getCatalog(), table.getSchema(), table.getName()));
        if (result != null && result.size() > 0)
            return result.getRow(0);

        throw ExceptionFactory.create("ListTables",
                "A table could not be found that matches {0}.",
                new Object[] { table.getFullName() });
    }

    /**
     * Removes only the first matching source, since findSource returns the first match; a name
     * that matches nothing produces a warning instead of an error.
     */
    private void excludeTable(List<ReplicateSource> sources, TableRef2 table)
            throws Exception {

        ReplicateSource source = findSource(sources, table);
        if (source != null) {
            sources.remove(source);
            if (logger != null)
                logger.log(4, "[ |Q-Id]\t[SQL |Transc] ",
                        "Exclude the table '" + table.toQuotedString('[', ']') + "'");
        } else {
            if (logger != null)
                logger.log(2, "[ |Q-Id]\t[SQL |Transc] Warning",
                        "Unable to exclude the table '" + table.toQuotedString('[', ']')
                        + "'. No such table included in the current Replication.", "SQL ", "Transc");
        }
    }

    /**
     * Wraps a table in a query source: a SELECT over the table with one SqlFunction column, and a
     * fresh statement whose target table is the prefix joined to the table name, for example
     * prefix "P_" and table Orders give P_Orders. The statement is replaced after construction, so
     * status rows are keyed on this new statement rather than on the REPLICATE statement.
     */
    private ReplicateSource createSourceForTable(
            TableRef2 table, String view) throws Exception {
        Clause select = new QueryBuilder(new EmptySource());

        ColumnList<Column> columns = new ColumnList<Column>();
        columns.add(new SqlFunction());

        select.setTable(table);
        select.setColumns(columns);

        ReplicateSource source = new QueryReplicateSource(this,
                table.getName(), select);
        JdbcConnection stmt = new JdbcConnection(null);
        stmt.setTable(new TableRef2(view + table.getName()));
        stmt.setQuery(select);
        source.statement = stmt;
        return source;
    }

    /**
     * Used only when a window has no earlier max time and no configured start date. Each lookup
     * returns null on empty settings or on any failure, so the chain falls through in the order
     * shown.
     */
    private LobValue resolveStartDate(ReplicateSource source) {
        Column column = source.getTimeCheckColumn();
        if (column == NO_COLUMN) return null;

        // Try the MinDateQuery first.
        LobValue startDate = queryMinDateQuery(source, column);

        // Then try the MinFunction.
        if (startDate == null)
            startDate = queryMinFunction(source, column);

        // Default to the ReplicationStartDate setting.
        if (startDate == null) startDate = getConfiguredStartDate();

        return startDate;
    }

    /**
     * A value that cannot be parsed is logged and treated as absent, so the window then has no
     * lower bound.
     */
    private LobValue getConfiguredStartDate() {
        String replicationStartDate =
            CosmosDbRegistry.settings.getSetting(ConfigKey.ReplicationStartDate, (String)null);
        if (StringUtils.isNullOrEmpty(replicationStartDate)) return null;
        LobValue minValue = null;
        try {
            minValue = LobValue.parse(replicationStartDate);
        } catch (Exception ex) {
            if (logger != null)
                logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                        StringUtils.getErrorMessage(ex), "SQL ", "Transc");
        }
        return minValue;
    }

    /**
     * Runs one cache query applying the function named by ReplicationMinFunction to the time-check
     * column over the source's select table, reads the first column of the first row as a
     * timestamp, and returns null when the setting is empty, no row comes back or anything fails.
     */
    private LobValue queryMinFunction(ReplicateSource source, Column column) {
        String minFunction = CosmosDbRegistry.settings.getSetting(
                ConfigKey.ReplicationMinFunction, (String)null);
        if (StringUtils.isNullOrEmpty(minFunction)) return null;

        SelectEvaluator query = null;
        ResultSetWrapper result = null;
        LobValue minValue = null;
        try {
            ColumnList<Column> arguments = new ColumnList<Column>();
            arguments.add(new ColumnRef(column.getName()));
            ColumnList<Column> functions = new ColumnList<Column>();
            functions.add(new ColumnSpec2(minFunction, "Min", arguments));
            QueryBuilder builder = new QueryBuilder(null);
            // getSelect().getTable() is used directly; for a query source this is the query's
            // table, not the target table.
            builder.setTable(source.getSelect().getTable());
            builder.setColumns(functions);

            ExpressionFormatter df = ExpressionFormatter.create();
            df.append((JoinVisitable) builder);

            query = new SelectEvaluator();
            query.setConnection(database);
            // The built query is formatted to text and parsed again so it runs through the same
            // SelectEvaluator path as a user query.
            query.setStatement(ParsedStatement.parse(df.getText()));
            query.setMaxRows(1);
            query.initialize();

            result = executeCacheQuery(query);
            if (result.next())
                minValue = (LobValue) result.getValue(0, Types.TIMESTAMP);
        } catch (Exception ex) {

            if (logger != null)
                logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                        StringUtils.getErrorMessage(ex), "SQL ", "Transc");
        } finally {
            if (result != null) {
                // Close errors are ignored so they cannot replace the value already read or the
                // logged failure.
                try { result.close(); } catch (Exception ex) { }
            }

            if (query != null) {
                try { query.close(); } catch (Exception ex) { }
            }
        }

        return minValue;
    }

    /**
     * Takes the ReplicationMinDateQuery template, replaces its table and time_check_column tokens
     * with the formatted select table and time-check column, and runs the result as a one-row
     * query, reading the first column as a timestamp; failures are logged and give null.
     */
    private LobValue queryMinDateQuery(
            ReplicateSource source, Column column) {

        String minDateQuery = CosmosDbRegistry.settings.getSetting(
                ConfigKey.ReplicationMinDateQuery, (String)null);
        if (StringUtils.isNullOrEmpty(minDateQuery)) return null;

        SelectEvaluator query = null;
        ResultSetWrapper result = null;
        LobValue minValue = null;
        try {
            ExpressionFormatter df = ExpressionFormatter.create();

            ColumnList<Column> columns = new ColumnList<Column>();
            columns.add(column);

            HashMap<String, String> values = new HashMap<String, String>();
            values.put(TABLE_PARAM, df.formatTable(source.getSelectTable()));
            values.put(TIME_CHECK_COLUMN_PARAM, df.formatColumns(columns));
            // The token syntax is whatever StringUtils.replaceTokens recognizes; only the two
            // names in the map are substituted.
            minDateQuery = StringUtils.replaceTokens(minDateQuery, values);

            ParsedStatement command = ParsedStatement.parse(minDateQuery);

            query = new SelectEvaluator();
            query.setConnection(database);
            query.setStatement(command);
            query.setMaxRows(1);
            query.initialize();

            result = executeCacheQuery(query);
            if (result.next())
                minValue = (LobValue) result.getValue(0, Types.TIMESTAMP);
        } catch (Exception ex) {

            if (logger != null)
                logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                    StringUtils.getErrorMessage(ex), "SQL ", "Transc");
        } finally {
            if (result != null) {
                try { result.close(); } catch (Exception ex) { }
            }

            if (query != null) {
                try { query.close(); } catch (Exception ex) { }
            }
        }

        return minValue;
    }

    /**
     * Decides whether a source runs given the time of its last status update. Drop or truncate, no
     * previous time, or a diff that throws all mean replicate; otherwise the source runs only when
     * the diff from now, computed with unit argument 3, is at least cacheTolerance. For example,
     * tolerance 10 and diff 4 skip the source.
     */
    private boolean shouldReplicate(LobValue lastRecordUpdateTime) {

        // A cache tolerance of zero always replicates.
        if (cacheTolerance == 0) return true;

        if (! options.dropTable && ! options.truncateTable) {
            if (lastRecordUpdateTime == null) return true;
            LobValue now = LobValue.now();
            try { // Get the time span of current mod time and now
                if (now.diff(lastRecordUpdateTime, 3) >= cacheTolerance)
                    return true;
                else
                    return false;
            } catch (Exception ex) {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Sources without a time-check column get no start date, so their window stays unbounded.
     */
    private LobValue getStartDateFor(ReplicateSource source) throws Exception {

        // No start date without a time check column.
        if (source.getTimeCheckColumn() == NO_COLUMN) return null;

        return startDate;
    }

    /**
     * Returns startDate moved forward by interval, capped at endDate when one is set; without
     * endDate the result is returned only if it is still before now. A non-positive interval or
     * null start gives null, meaning an open upper bound. For example, start T, interval 7 and
     * endDate T+5 return T+5.
     */
    private LobValue addInterval(LobValue startDate, int interval) {
        if (interval > 0 && startDate != null) {
            // A copy is advanced so the window's fromDate is not moved by add.
            LobValue fromDate = new LobValue(startDate.getTime());
            fromDate.add(interval);

            if (endDate != null) {
                if (fromDate.compareTo(endDate) < 0)
                    return fromDate;
                else
                    return endDate;
            }
            else if (fromDate.compareTo(LobValue.now()) < 0)
                return fromDate;

        }

        return null;
    }

    /**
     * Built on first use from the tracker's status table, so statusTracker must already exist.
     */
    private SyncStatusManager getStatusChecker() throws Exception {
        if (statusChecker == null)
            statusChecker = new SyncStatusManager(
                database, statusTracker.getStatusTable(), options);
        return statusChecker;
    }

    /**
     * Counts the status rows recorded for this statement between the tracker's source and
     * destination names and returns that count as the affected rows.
     */
    private ResultSetWrapper queryStatus(JdbcConnection storageStatement)
            throws Exception {
        SyncStatusManager manager = getStatusChecker();
        return new EmptyResultBuilder(database, null)
            .setAffectedRows(manager.countStatusRows(
                    storageStatement,
                statusTracker.getSourceName(), statusTracker.getDestinationName()))
            .build();
    }

    /**
     * Runs a helper query with empty parameters, setting cache mode 1 when the command is a
     * BaseCacheQuery, and logs the SQL, the elapsed time or the error before rethrowing.
     */
    private ResultSetWrapper executeCacheQuery(
            StatementHandle cmd) throws Exception {

        try
        {
            if (logger != null) logger.log(
                    1, "[ |Q-Id]\t[META|Cache ] ",
                    Messages.format("Executing cache query: [{0}]", new Object[] { cmd.getParsedStatement().getSql() }),
                    "META", "Cache ");

	    long startTime = System.currentTimeMillis();
            if (cmd instanceof BaseCacheQuery)
                ((BaseCacheQuery)cmd).setCacheMode(1);
            ResultSetWrapper rs = cmd.execute(new ColumnList2());

            if (logger != null) logger.log(
                    1, "[ |Q-Id]\t[SQL |Transc] ",
                    Messages.format("Success: ({0} ms)",
                    (System.currentTimeMillis() - startTime)),
                    "SQL ", "Transc");
            return rs;
        } catch (Exception ex) {
            if (logger != null) logger.log(
                    1, "[ |Q-Id]\t[SQL |Transc] ",
                    Messages.format("Error: {0}", new Object[] { StringUtils.getErrorMessage(ex) }),
                    "SQL ", "Transc");
            throw ex;
        }
    }

    /**
     * Runs one batch and copies the returned summary into the batch: max record time, affected
     * rows and error message. It returns the affected rows, which replicate adds to insertedCount.
     * On an exception the batch keeps its earlier values and the error is logged and rethrown; the
     * result is closed in every case.
     */
    private int runAndStoreResult(CacheStatement cmd, ReplicateBatch batch)
            throws Exception {
        ResultSetWrapper result = null;
        try {
            result = executeCommand(cmd, batch.buildParameters());
            ReplicateResult summary = new ReplicateResult(result);
            summary.read();
            batch.maxDate = summary.lastRecordTime;
        	batch.affectedRows = summary.affectedRows;
            batch.errorMessage = summary.errorMessage;
        } catch (Exception ex)  {
            if (logger != null) logger.log(
                    1, "[ |Q-Id]\t[META|Cache ] ",
                    StringUtils.getErrorMessage(ex), "META", "Cache ");
            throw ex;
        } finally {
            if (result != null) try {
                result.close(); } catch (Exception ex) { }
        }
        return batch.affectedRows;
    }

    private TableLock createTableLock(TableRef2 table)
            throws Exception {
        // The lock is named by the table's full name, and the timeout comes from the
        // ReplicateWaitTime property, with 1200000 used when the property is missing or not a
        // number.
        TableLock lock = TableLock.create(table.getFullName(), 0);
        lock.setTimeout(
            StringUtils.toInt(
                database.getProperty("ReplicateWaitTime"),
                1200000));
        return lock;
    }

    private void releaseLock(TableLock lock) throws Exception {
        if (lock != null) lock.release();
    }

    /**
     * One command per source, reused for every delete and upsert batch of that source; transaction
     * access is attached only when a connection was obtained.
     */
    private CacheStatement createCommand() throws Exception {
        CacheStatement cmd = new CacheStatement(false);
        if (connection  != null) cmd.setTransactionAccess(connection);
        return cmd;
    }

    /**
     * Reads SYS_SQLINFO once when the connection reports that it has it. Rows with a null value
     * are skipped, and any exception during the read is swallowed, leaving whatever rows were
     * already stored; a later call returns the cached map without querying again.
     */
    private Hashtable<String, String> loadSqlInfo(
            ProviderContext2 conn) throws Exception {
        if (sqlInfo == null) {
            sqlInfo = new Hashtable<String, String>();
            if (conn.getState().hasSqlInfo) {

                String query = "SELECT [NAME], [VALUE] FROM [SYS_SQLINFO]";
                ParsedStatement command = ParsedStatement.parse(query);

                QueryRequest request = null;
                ResultSetWrapper rs = null;
                try {
                    request = conn.createRequest(new QueryStatement(command, 1));
                    rs = conn.executeQuery(request, null, 0);
                    while (rs.next()) {
                        String key = (String) rs.getValue(0, Types.VARCHAR);
                        String value = (String) rs.getValue(1, Types.VARCHAR);
                        if (value != null)
                            sqlInfo.put(key, value);
                    }
                } catch (Exception ex)  {
                } finally {
                    if (rs != null)
                        try { rs.close(); } catch (Exception ex) { }
                    if (request != null)
                        try { request.close(); } catch (Exception ex) { }
                }
            }
        }

        return sqlInfo;
    }

    /**
     * Starts from the driver's PREFERRED_CACHE_OPTIONS when present, otherwise from empty options.
     * If SQL_CAP lists capabilities and DELETE is not among them, deletes are skipped; for example
     * "INSERT,UPDATE" turns skipDeleted on, while an empty SQL_CAP leaves it unchanged.
     */
    private static Context2 createOptions(Hashtable<String, String> sqlInfo) throws Exception {
        Context2 options;
        if (sqlInfo.containsKey("PREFERRED_CACHE_OPTIONS")) {
            Hashtable<String, String> parsed = new Hashtable<String, String>();
            String value = sqlInfo.get("PREFERRED_CACHE_OPTIONS");
            if (!StringUtils.isNullOrEmpty(value))
                Context2.parse(value, parsed);

            // The driver's preferred options start from an empty option set.
            options = Context2.create("", parsed, null);
        } else {
            options = new Context2();
        }

        if (sqlInfo.containsKey("SQL_CAP")) {
            String sqlCapabilities = sqlInfo.get("SQL_CAP");
            if (!StringUtils.isNullOrEmpty(sqlCapabilities)) {
                String[] features = StringUtils.split(sqlCapabilities, ',');
                if (StringUtils.indexOf(features, "DELETE") == -1) {
                    options.skipDeleted = true;
                    options.deleteOption = "SkipDelete";
                }
            }
        }

        return options;
    }

    /**
     * Matches a requested table against each source's sourceTable: catalog and schema are compared
     * only when the request supplies them, and the name is always compared, all without case. For
     * example, a request for Orders with no schema matches a source on sales.Orders.
     */
    private static ReplicateSource findSource(List<ReplicateSource> sources, TableRef2 dstTable)
            throws Exception {
        for (ReplicateSource source : sources) {
            TableRef2 srcTable = source.sourceTable;

            if ((dstTable.getCatalog() != null
                        && !StringUtils.equalsIgnoreCase(dstTable.getCatalog(), srcTable.getCatalog()))
                    || (dstTable.getSchema() != null
                        && !StringUtils.equalsIgnoreCase(dstTable.getSchema(), srcTable.getSchema()))
                    || !StringUtils.equalsIgnoreCase(dstTable.getName(), srcTable.getName()))
                continue;

            return source;
        }

        return null;
    }

    /**
     * Keys are lower-cased and values are read as strings with an empty-string default; an empty
     * or null list yields null, not an empty map.
     */
    private static Hashtable<String, String> convertToMap(ColumnList<DataLoadDescriptor> options) {
        if (options != null && options.size() > 0) {
            Hashtable<String, String> map = new Hashtable<String, String>();
            for (DataLoadDescriptor option : options) {
                map.put(option.getName().toLowerCase(), option.getValue().getOwner().asString(""));
            }
            return map;
        } else {
            return null;
        }
    }

    /**
     * One unit of replication for a table or a query. Subclasses fill columns, cacheTable and
     * replicateTable in init and then call this init, which clears the counters and the cached
     * time-check column; replicate then runs the windowed delete and upsert batches.
     */
    abstract class ReplicateSource {
        public TableRef2 sourceTable;
        /**
         * Defaults to the REPLICATE statement; subclasses and createSourceForTable replace it, and
         * it is the key under which status rows are loaded and written.
         */
        public JdbcConnection statement;

        protected ReplicateCommand owner;
        protected LogWriter logger;
        protected Context2 options;

        protected TableRef2 cacheTable;
        protected TableRef2 replicateTable;

        protected ColumnList<Column> columns;

        protected int insertedCount;
        protected int deletedCount;
        /**
         * Cached result of getTimeCheckColumn; null means not yet computed, NO_COLUMN means none
         * exists.
         */
        protected Column keyColumn;

        private String cachedQuery;

        protected ReplicateSource(
                ReplicateCommand owner, TableRef2 table) {
            this.owner = owner;
            this.sourceTable = table;
            logger = this.owner.database.getLogger();
            options = this.owner.options;

            statement = owner.getReplicateStatement();
        }

        public int getInsertedCount() {
            return insertedCount;
        }

        public int getDeletedCount() {
            return deletedCount;
        }

        public void init() throws Exception {
            insertedCount = 0;
            deletedCount = 0;
            keyColumn = null;
        }

        /**
         * Replicates this source window by window. A status record is loaded unless drop or
         * truncate is set; with a record, its last max time becomes the window start and a delete
         * batch is built. shouldReplicate can skip the source with result 0. Each window runs the
         * delete batch, then the upsert batch, then writes status; errors write an "E" status and
         * are rethrown.
         */
        public int replicate(String tempTable, ColumnList2 params) throws Exception {
            LobValue now = LobValue.now();
            insertedCount = 0;
            deletedCount = 0;

            boolean statusExist = false;
            ReplicationWindow window;
            LobValue preLastRecordUpdateTime = null;
            LobValue windowMax = null;

            if (owner.statusTracker != null
                    && !options.dropTable
                    && !options.truncateTable) {
                // Previous status is ignored for drop or truncate runs, so those always start from
                // the configured or resolved start date and never build delete batches.
                owner.statusTracker.load(statement);
                if (owner.statusTracker.hasRecord()) {
                    statusExist = true;
                    preLastRecordUpdateTime = owner.statusTracker.getLastModifiedTime();
                    windowMax = owner.statusTracker.getLastRecordMaxTime();
                }
            }

            if (!owner.shouldReplicate(preLastRecordUpdateTime)) {
                if (logger != null)
                    logger.log(2, "[ |Q-Id]\t[META|Cache ] ",
                        "LastModifiedTime, '" + (preLastRecordUpdateTime == null ? "" : preLastRecordUpdateTime.toString())
                            + "' is within Cache Tolerance. Skipping Replicate command.", "META", "Cache ");
                return 0;
            }

            boolean updateResumable = false;
            window = new ReplicationWindow(this, windowMax);

            CacheStatement cmd = owner.createCommand();
            // buildUpsertBatch returns null when the select has no columns left after include
            // filtering; the loop then never runs and the method returns 0.
            ReplicateBatch batch = buildUpsertBatch(window, params);
            ReplicateBatch deleteBatch = null;
            if (statusExist) {
                deleteBatch = buildDeleteBatch(window);
            }

            try
            {
                while (batch != null) {
                    if (deleteBatch != null) {
                        try {
                            // The delete batch runs before the upsert of the same window; with
                            // ignoreDeleteErrors its failure is dropped and the upsert still runs.
                            configureDelete(cmd, tempTable, deleteBatch);
                            owner.runAndStoreResult(cmd, deleteBatch);
                        }
                        catch (Exception ex) {
                            if (!options.ignoreDeleteErrors) {
                                throw ex;
                            }
                        }
                    }

                    // configureReplicate builds fresh options every time, so the flag changes
                    // below must follow it on each later window.
                    configureReplicate(cmd, tempTable, batch);
                    if (updateResumable)
                    {
                        // After the first window, bit 1 is cleared in each flag field and strict
                        // mode is forced. For example, truncateTable sets bit 1 of flagsSecondary,
                        // and flagsTertiary 59 becomes 58, so later windows do not carry those
                        // settings.
                        cmd.transferOptions.flagsPrimary &= ~1;
                        cmd.transferOptions.flagsTertiary &= ~1;
                        cmd.transferOptions.flagsSecondary &= ~1;
                        cmd.transferOptions.strictMode = true;
                    }

                    // insertedCount accumulates across windows, and this cumulative value is what
                    // goes into each status row.
                    insertedCount += owner.runAndStoreResult(cmd, batch);
                    // An error reported inside the result set is turned into an exception so the
                    // catch block below records an "E" status.
                    if (!StringUtils.isNullOrEmpty(batch.errorMessage)) {
                        throw new Exception(batch.errorMessage);
                    }
                    if (owner.statusTracker != null)
                    {
                        owner.logReplicationResult(statement, insertedCount, batch.affectedRows, now, batch.endDate, batch.maxDate, batch.errorMessage, keyColumn);
                    }

                    // advance moves the window forward; new batches are built for it and now is
                    // refreshed so each status row carries its own time.
                    if (window.advance()) {
                        batch = buildUpsertBatch(window, params);
                        if (statusExist) {
                            deleteBatch = buildDeleteBatch(window);
                        }
                        now = LobValue.now();
                        updateResumable = true;
                        continue;
                    }

                    break;
                }
            }
            catch (Exception ex)
            {
                // The message is stored on the current upsert batch, so the "E" status row uses
                // that batch's dates even when the delete batch failed.
                batch.errorMessage = StringUtils.getErrorMessage(ex);
                if (owner.statusTracker != null) {
                    owner.logReplicationResult(statement, insertedCount, batch.affectedRows, now, batch.endDate, batch.maxDate, batch.errorMessage, keyColumn);
                }
                throw ex;
            }
            finally
            {
                // The shared command is closed exactly once, after all windows, and close errors
                // are ignored.
                try { cmd.close(); } catch (Exception ex) { }
            }

            return insertedCount;
        }

        public abstract TableRef2 getSelectTable();

        public abstract JoinVisitable getSelect();

        public abstract TableRef2 getReplicateTable();

        public abstract Column getTimeCheckColumn();

        public abstract void removeColumn(String column) throws Exception;

        protected abstract ResultColumnList getMetadata(TableRef2 table);

        /**
         * Catalog and schema are kept only when the registry settings say the driver supports
         * several of them; otherwise only the table name is sent.
         */
        protected TableRef2 stripUnsupportedParts(TableRef2 table) {
            String catalog = null;
            String schema = null;

            if (CosmosDbRegistry.settings.getBoolean(ConfigKey.SupportsMultipleCatalogs, false))
                catalog = table.getCatalog();

            if (CosmosDbRegistry.settings.getBoolean(ConfigKey.SupportsMultipleSchemas, false))
                schema = table.getSchema();

            return new TableRef2(catalog, schema, table.getName());
        }

        /**
         * Time range for one batch. The lower bound is exclusive when it comes from the previous
         * max record time and inclusive when it comes from a start date; the upper bound is always
         * inclusive. Null bounds mean no predicate is added.
         */
        class ReplicationWindow {
            private ReplicateSource owner;

            public LobValue fromDate;
            public LobValue toDate;
            public ComparisonOperator fromOp;
            public ComparisonOperator toOp;

            public ReplicationWindow(ReplicateSource owner, LobValue lastUpdate) throws Exception {
                this.owner = owner;
                fromOp = ComparisonOperator.BIGGER;
                toOp = ComparisonOperator.SMALLER_EQUAL;

                // When needsReplication is false both bounds stay null, so the batch covers every
                // row and advance ends the loop after one pass.
                if (owner.needsReplication(lastUpdate)) {
                    fromDate = lastUpdate;
                    if (fromDate == null) {
                        fromOp = ComparisonOperator.BIGGER_EQUAL;
                        // The inclusive operator set above stays in place even if the start date
                        // below comes from resolveStartDate.
                        fromDate = owner.owner.getStartDateFor(owner);
                    }

                    if (fromDate == null) {
                        fromDate = owner.owner.resolveStartDate(owner);
                    }

                    if (fromDate != null)
                        toDate = owner.owner.addInterval(fromDate,
                                owner.options.getInterval());
                }
            }

            /**
             * Returns false when there is no upper bound or it has reached endDate. Otherwise the
             * old upper bound becomes an exclusive lower bound and a new upper bound is computed;
             * for example, window (T, T+7] with interval 7 and endDate T+10 moves to (T+7, T+10],
             * and the next call returns false.
             */
            public boolean advance() {
                if (toDate == null) return false;
                if (toDate != null && owner.owner.endDate != null && toDate.compareTo(owner.owner.endDate) >= 0) return false;
                fromDate = toDate;
                if (fromDate != null) {
                    fromOp = ComparisonOperator.BIGGER;
                    toDate = owner.owner.addInterval(fromDate,
                            owner.options.getInterval());
                }
                return true;
            }
        }

        /**
         * Formats the statement with standard identifier quoting once and caches the text; later
         * calls return the cached text even if the statement changes.
         */
        private String buildQuery() throws Exception {
            if (cachedQuery == null && statement != null) {
                ExpressionFormatter df = ExpressionFormatter.create();
                df.setIdentifierRules(IdentifierQuoter.STANDARD);
                df.append((JoinVisitable) statement);
                cachedQuery = df.getText();
            }

            return cachedQuery;
        }

        /**
         * Decides whether windowing applies: never when intervals are disabled or there is no
         * time-check column, always for multi-table queries, and otherwise always except on a
         * first run, with no previous time, of a table named in IgnoreIntervalsOnInitialReplicate,
         * compared in lower case.
         */
        private boolean needsReplication(LobValue lastUpdate) throws Exception {
            if (options.disableIntervals) return false;

            // Without a time check column the whole table is replicated at once.
            Column timeCheckColumn = getTimeCheckColumn();
            if (timeCheckColumn == NO_COLUMN) return false;

            // Queries over several tables always use a window.
            JoinVisitable source = getSelect();
            if (source instanceof QueryBuilder
                && ((QueryBuilder)source).getTables().size() > 1)
                return true;

            // Some tables skip intervals on the first replication.
            if (lastUpdate == null) {
                String tableName = source.getTable().getName().toLowerCase();
                String[] ignoredTables = CosmosDbRegistry.settings.getValues(
                    ConfigKey.IgnoreIntervalsOnInitialReplicate);
                if (ignoredTables != null) {
                    for (String ignored : ignoredTables) {
                        if (ignored.toLowerCase().equals(tableName))
                            return false;
                    }
                }
            }

            return true;
        }

        private ReplicateBatch buildUpsertBatch(ReplicationWindow window, ColumnList2 params) throws Exception {
            JoinVisitable clause = getSelect();

            // No columns means nothing to select, and replicate treats the null batch as nothing
            // to do.
            if (clause.getColumns().size() == 0) {
                return null;
            }

            QueryInfo query = new QueryInfo(null);
            query.setTable(getReplicateTable());
            // The select is cloned so the window predicates added below do not pile up on the
            // source's own query across windows.
            JoinVisitable cloned = (JoinVisitable)clause.clone();
            Column timeCheckColumn = getTimeCheckColumn();
            if (timeCheckColumn != NO_COLUMN) {

                // The time check column must not appear in the WHERE clause.
                checkWhereColumn(getSelect().getWhere(), timeCheckColumn.getName());

                // Limit the rows to the current window.
                if (window.fromDate != null)
                {
                    // The placeholder names replparam1 and replparam2 must match the parameter
                    // names ReplicateBatch.buildParameters adds; an upper bound is only added when
                    // a lower bound exists, the same rule buildParameters follows.
                    cloned.addWhere(new BinaryPredicate(timeCheckColumn, window.fromOp, new LiteralValue("@" + REPL_PARAM + "1")));

                    if (window.toDate != null)
                    {
                        cloned.addWhere(new BinaryPredicate(timeCheckColumn, window.toOp, new LiteralValue("@" + REPL_PARAM + "2")));
                    }
                }
            }
            // The filtered select becomes the FROM part of a query aimed at the target table; it
            // is formatted and parsed again so the command receives a ParsedStatement.
            query.setFrom(cloned);

            ExpressionFormatter df = ExpressionFormatter.create();
            df.append((JoinVisitable) query);

            ParsedStatement command = ParsedStatement.parse(df.getText());
            // The caller's parameters are stored so each window's batch carries the statement
            // bindings along with its bounds.
            return new ReplicateBatch(command, window.fromDate, window.toDate, params);
        }

        private ReplicateBatch buildDeleteBatch(ReplicationWindow window) throws Exception {
            // Deletes are fetched only when ReplicationSupportDeleted is on, the window has a
            // lower bound, deletes are not skipped, the run is not a drop or truncate, a
            // time-check column exists, the source has a single select table, and that table does
            // not report SupportGetDeleted as false. Each failed condition returns null.
            if (CosmosDbRegistry.settings.getBoolean(ConfigKey.ReplicationSupportDeleted, false) == false) {
                return null;
            }

        	if (window.fromDate == null) {
        		return null;
        	}

        	if (options.skipDeleted || StringUtils.equalsIgnoreCase(options.deleteOption, "SkipDelete") ||
                options.dropTable || options.truncateTable) {
        		if (options.skipDeleted || StringUtils.equalsIgnoreCase(options.deleteOption, "SkipDelete")) {
        			if (logger != null)
                        logger.log(2, "[ |Q-Id]\t[META|Cache ] ",
		                    "The GetDeleted is skipped because the user specifies SKIP_DELETED"
		                    + " or the destination provider doesn't support delete operation at all.",
                            "META", "Cache ");
                }
                return null;
            }

        	Column column = getTimeCheckColumn();
        	if (column == NO_COLUMN) {
        		return null;
            }

        	TableRef2 table = getSelectTable();
            if (table == null) {
        		return null;
            }

            // findTableDescriptor throws when the table is unknown, so the delete pass fails
            // instead of being skipped in that case.
            TableInfo descriptor = owner.findTableDescriptor(table);
            if (descriptor != null) {
                if (! StringUtils.toBoolean(descriptor.getProperty(
                        "SupportGetDeleted"), true))
                    return null;
            }

            // The alias is dropped by rebuilding the reference from catalog, schema and name,
            // since the delete clause names the table directly.
            if (table.hasAlias())
            {
                table = new TableRef2(
                    table.getCatalog(), table.getSchema(),
                    table.getName());
            }

            // The delete clause uses the same window predicates and placeholder names as the
            // upsert batch, so both cover the same time range.
            DeleteClause source = new DeleteClause(null);
            source.setTable(table);
            source.setWhere(new BinaryPredicate(column, window.fromOp, new LiteralValue("@" + REPL_PARAM + "1")));
            if (window.toDate != null)
            {
                source.addWhere(new BinaryPredicate(column, window.toOp, new LiteralValue("@" + REPL_PARAM + "2")));
            }

            QueryInfo query = new QueryInfo(null);
            query.setTable(getReplicateTable());
            query.setFrom(source);

            ParsedStatement command = ParsedStatement.parse(
                    ExpressionFormatter.create().format(query));
        	// No caller parameters are attached, so buildParameters yields only the window bounds
        	// for the delete batch.
        	return new ReplicateBatch(command, window.fromDate, window.toDate, null);
        }

        /**
         * Points the shared command at this batch and rebuilds its transfer options. Strict mode,
         * which applyOptions turns on, is turned off for drop or truncate runs, and hasEndDate
         * records whether the window has an upper bound. initialize is called again on every
         * window.
         */
        private void configureReplicate(
                CacheStatement command, String tempTable, ReplicateBatch batch) {

            if (batch!= null) {
                command.setConnection(owner.database);
                command.setStatement(batch.query);
                command.setBindings(statement.getBindings());
                command.setMaxRows(1);
                command.setHookRegistry(
                        owner.database.getHookRegistry());
                command.setTransactionAccess(owner.connection);

                ReplicateOptions opts = new ReplicateOptions();
                applyOptions(opts);
                if (options.dropTable || options.truncateTable)
                    opts.strictMode = false;
                opts.tempTable = tempTable;
                opts.hasEndDate = batch.endDate != null;
                command.transferOptions = opts;
                command.initialize();
            }
        }

        /**
         * Like configureReplicate but with flagsPrimary overridden to 4, hasEndDate always true
         * and no statement bindings.
         */
        private void configureDelete(
                CacheStatement command, String tempTable, ReplicateBatch batch) {
            if (batch!= null) {
                command.setConnection(owner.database);
                command.setStatement(batch.query);
                command.setMaxRows(1);
                command.setHookRegistry(
                        owner.database.getHookRegistry());
                command.setTransactionAccess(owner.connection);

                ReplicateOptions opts = new ReplicateOptions();
                applyOptions(opts);
                opts.flagsPrimary = 4;
                opts.tempTable = tempTable;
                opts.hasEndDate = true;
                command.transferOptions = opts;
                command.initialize();
            }
        }

        /**
         * Walks logical, negated and comparison nodes of the WHERE clause; other node types, and
         * operands that are not plain columns, are not checked.
         */
        private void checkWhereColumn(
                AbstractSignatureNode node,
                String column) throws Exception {
            if (node != null) {
                if (node instanceof LogicalExpr) {
                    LogicalExpr expr = (LogicalExpr) node;
                    checkWhereColumn(expr.getLeft(), column);
                    checkWhereColumn(expr.getRight(), column);
                } else if (node instanceof NegatedBooleanExpression) {
                    checkWhereColumn(((NegatedBooleanExpression) node).getOperand(), column);
                } else if (node instanceof BinaryPredicate) {
                    BinaryPredicate expr = (BinaryPredicate) node;
                    rejectColumnInWhere(expr.getLeft(), column);
                    rejectColumnInWhere(expr.getRight(), column);
                }
            }
        }

        /**
         * Throws when a comparison operand is a column with the time-check column's name, compared
         * without case, since the window predicates already filter on that column.
         */
        private void rejectColumnInWhere(AbstractSignatureNode term, String column)
                throws SqlException {
            if (term == null) return;
            if (term instanceof Column
                    && StringUtils.equalsIgnoreCase(((Column) term).getName(), column)) {
                throw ExceptionFactory.create("ReplicationException",
                        "The column [{0}] is not allowed in the WHERE clause of a replication",
                        new Object[] {column});
            }
        }

        /**
         * Maps the merged options onto transfer options. flagsTertiary is 59 when dropTable is
         * set, 58 for alterSchema alone and 0 otherwise. flagsSecondary sums bit 1 for truncate
         * without drop, 2 for skipIndexes and 4 for noPrimaryKey; for example, truncate with
         * skipIndexes gives 3. retryCount is 1 for upperCase, 2 for lowerCase only and 0
         * otherwise.
         */
        private void applyOptions(ReplicateOptions opts) {
            Context2 options = this.options;

            opts.flagsPrimary = 3;
            if (options.alterSchema && options.dropTable) {
                opts.flagsTertiary = 59;
            } else {
                if (options.alterSchema && !options.dropTable) {
                    opts.flagsTertiary = 58;
                } else if (!options.alterSchema && options.dropTable) {
                    opts.flagsTertiary = 59;
                } else {
                    opts.flagsTertiary = 0;
                }
            }
            opts.flagsSecondary = 0;
            if (options.truncateTable && ! options.dropTable) opts.flagsSecondary |= 1;
            if (options.skipIndexes)      opts.flagsSecondary |= 2;
            if (options.noPrimaryKey)  opts.flagsSecondary |= 4;

            if (options.upperCase)  opts.retryCount = 1;
            else if (options.lowerCase) opts.retryCount = 2;
            else                    opts.retryCount = 0;

            if (options.errorOptions != null) {
                for (int i= 0; i < options.errorOptions.length; i++) {
                    // Matching is case-insensitive, and repeated DATA_TRUNCATE entries set the
                    // same bit once.
                    if (StringUtils.equalsIgnoreCase(options.errorOptions[i], "DATA_TRUNCATE"))
                        opts.deleteFlags |= 1;
                }
            }

            opts.sortOrder = options.sortAscending ? 0 : 1;
            opts.batchSize = options.batchSize;
            opts.verbose = false;
            opts.maxErrors = options.maxErrors;
            opts.pollIntervalMs = options.pollInterval;
            opts.autoCommit = true;
            opts.strictMode =  true;
            opts.rowLimit = options.rowLimit;
            opts.startRow = options.startRow;
            opts.localeName = getTimeCheckColumn() == NO_COLUMN ? null : getTimeCheckColumn().getName();
            opts.timeoutSeconds = options.timeout;
            // Left null here; configureReplicate and configureDelete assign the temporary table
            // after this call.
            opts.tempTable = null;
            opts.trimWhitespace = !options.keepWhitespace;
            opts.defaultValue = options.tempTableName;
            opts.overwrite = options.mergeAlways;
            opts.prefix = options.prefix;
            opts.suffix = options.suffix;
            opts.compress = options.compress;
            opts.encryptionKey = options.deleteOption;

        }

        /**
         * Upper case wins when both flags are set; null or empty values are returned unchanged.
         */
        private String applyCaseOption(String value, Boolean upper, Boolean lower) {
            String retVal = value;
            if (StringUtils.isNullOrEmpty(value))
                return value;
            if (upper) return retVal.toUpperCase();
            if (lower) return retVal.toLowerCase();
            return retVal;
        }

        /**
         * Applies the case options to output names only. A plain ColumnRef keeps its original name
         * and is rebuilt with its alias, or its name when unaliased, cased as the third argument;
         * functions and subqueries are rebuilt only when they have an alias, and other column
         * kinds pass through unchanged.
         */
        protected Column normalizeColumn(Column column) {
            boolean upper = options.upperCase;
            boolean lower = options.lowerCase;
            if (upper || lower) {
                if (column instanceof ColumnRef && !(column instanceof SqlFunction)) {
                    String name = column.getName();
                    if (column.hasAlias()) {
                        name = column.getAlias();
                    }
                    name = applyCaseOption(name, upper, lower);
                    column = new ColumnRef(
                            column.getTable(), column.getName(), name, column.getValue());
                } else if (column instanceof ColumnSpec2) {
                    ColumnSpec2 function = (ColumnSpec2)column;
                    if (function.hasAlias()) {
                        String name = applyCaseOption(
                            column.getAlias(), upper, lower);
                        column = new ColumnSpec2(
                            function.getName(), name, function.getArguments(), true, function.isDistinct());
                    }
                } else if (column instanceof SqlSubquery) {
                    SqlSubquery sq = (SqlSubquery)column;
                    if (sq.hasAlias()) {
                        String name = applyCaseOption(
                            column.getAlias(), upper, lower);
                        column = new SqlSubquery(name, (LiteralValue)sq.getValue());
                    }
                }
            }

            return column;
        }

        /**
         * Cases catalog, schema and name alike; with neither option set the same reference is
         * returned.
         */
        protected TableRef2 normalizeName(TableRef2 name) {
            boolean upper = options.upperCase;
            boolean lower = options.lowerCase;
            if (upper || lower) {
                String catalog = applyCaseOption(name.getCatalog(), upper, lower);
                String schema = applyCaseOption(name.getSchema(), upper, lower);
                String table = applyCaseOption(name.getName(), upper, lower);
                name = new TableRef2(catalog, schema, table);
            }

            return name;
        }
    }

    /**
     * Replicates one table by its metadata; its statement is a new one for this table that carries
     * the REPLICATE statement's options and bindings.
     */
    class TableReplicateSource extends ReplicateSource {
        private ResultColumnList metadata;
        private QueryBuilder selectQuery;

        public TableReplicateSource(ReplicateCommand owner, TableRef2 table) {
            super(owner, table);

            statement = new JdbcConnection(null);
            statement.setTable(table);

            statement.setOptions(owner.getReplicateStatement().getOptions());
            statement.setBindings(owner.getReplicateStatement().getBindings());
        }

        /**
         * Loads metadata, skips pseudo columns, qualifies each column with the table stripped of
         * unsupported parts, and targets a table named by the bare source name with the case
         * options applied. super.init runs last so keyColumn is cleared after the metadata it
         * depends on is in place.
         */
        @Override
        public void init() throws Exception {
            metadata = owner.getTableMetadata(sourceTable);

            cacheTable = stripUnsupportedParts(sourceTable);

            columns = new ColumnList<Column>();
            for (ColumnInfo2 column : metadata.getColumns()) {
                if (StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false))
                    continue;

                ColumnRef reference = new ColumnRef(
                        stripUnsupportedParts(sourceTable), column.getName());
                columns.add(normalizeColumn(reference));
            }

            selectQuery = new QueryBuilder(null);
            selectQuery.setTable(cacheTable);
            selectQuery.setColumns(columns);

            replicateTable = normalizeName(new TableRef2(sourceTable.getName()));

            super.init();
        }

        /**
         * Removes the first column whose name matches without case; unknown names are ignored.
         */
        @Override
        public void removeColumn(String column) throws Exception {
            Column found = findColumn(column);
            if (found != null) columns.remove(found);
        }

        @Override
        public TableRef2 getSelectTable() {
            return cacheTable;
        }

        @Override
        public JoinVisitable getSelect() {
            return selectQuery;
        }

        @Override
        public TableRef2 getReplicateTable() {
            return replicateTable;
        }

        /**
         * Takes the candidate time-check names for the source table in order and keeps the first
         * one the metadata contains, caching NO_COLUMN when none match. The returned column is
         * unqualified and not re-cased.
         */
        @Override
        public Column getTimeCheckColumn() {
            if (keyColumn == null) {
                String[] columnNames = ColumnCatalog.getTimeCheckColumns(owner.database, sourceTable, owner.logger);
                ResultColumnList metadata = getMetadata((TableRef2)null);

                for (String name : columnNames) {
                    if (metadata.hasColumn(name)) {
                        keyColumn = new ColumnRef(name);
                        break;
                    }
                }

                if (keyColumn == null) keyColumn = NO_COLUMN;
            }

            return keyColumn;
        }

        /**
         * Ignores the argument and always returns the single table's metadata loaded in init.
         */
        @Override
        protected ResultColumnList getMetadata(TableRef2 outerTable) {
            return metadata;
        }

        private Column findColumn(String column) {
            for (Column candidate : columns) {
                if (StringUtils.equalsIgnoreCase(column, candidate.getName()))
                    return candidate;
            }
            return null;
        }
    }

    /**
     * Replicates the result of a query; sourceTable holds only the target name, so findSource and
     * exclusions match query sources by that name.
     */
    class QueryReplicateSource extends ReplicateSource {
        private JoinVisitable source;
        private Hashtable<String, ResultColumnList> metadataMap;

        public QueryReplicateSource(
                ReplicateCommand owner, String table, JoinVisitable select) {
            super(owner, new TableRef2(table));
            source = select;
        }

        @Override
        public void init() throws Exception {
            // Metadata is fetched for every table the query references, which getTimeCheckColumn
            // needs when searching for candidates in each table.
            metadataMap = owner.buildMetadataMap(source);

            columns = new ColumnList<Column>();
            for (Column column : source.getColumns()) {
                Column reference = (Column)column.clone();
                columns.add(normalizeColumn(reference));
            }

            // The target is the statement's table, which for prefixed tables is the name set by
            // createSourceForTable.
            replicateTable = normalizeName(statement.getTable());

            super.init();
        }

        /**
         * Leaves the columns unchanged, so include lists have no effect on query sources.
         */
        @Override
        public void removeColumn(String column) throws Exception{
        }

        @Override
        public TableRef2 getSelectTable() {
            // Multi-table queries report no select table, which makes buildDeleteBatch return
            // null, so joins get no delete pass.
            if (source instanceof QueryBuilder
                && ((QueryBuilder)source).getTables().size() > 1)
                return null;

            return source.getTable();
        }

        @Override
        public JoinVisitable getSelect() {
            return source;
        }

        @Override
        public TableRef2 getReplicateTable() {
            return replicateTable;
        }

        /**
         * For each table in the query, takes the first candidate time-check name present in that
         * table's metadata. A pseudo column is used by its resolved name; otherwise a select-list
         * column with that name under the table's alias is used by its select name, or the
         * resolved name is used when referencesTable holds. The column is qualified by table only
         * when several tables exist, and a later table can replace a column found for an earlier
         * one.
         */
        @Override
        public Column getTimeCheckColumn() {
            if (keyColumn == null) {
                JoinVisitable source = getSelect();
                ColumnList<TableRef2> tables;

                if (source instanceof QueryBuilder) {
                    tables = ((QueryBuilder)source).getTables();
                } else {
                    tables = new ColumnList<TableRef2>();
                    tables.add(source.getTable());
                }

                for (TableRef2 table : tables) {
                    String[] columnNames = ColumnCatalog.getTimeCheckColumns(owner.database, table, logger);
                    ResultColumnList metadata = getMetadata(table);

                    for (String name : columnNames) {
                        if (metadata.hasColumn(name)) {
                            boolean isPseudoColumn = false;
                            try {
                                isPseudoColumn = StringUtils.toBoolean(
                                    metadata.getProperty(name, "IsPseudoColumn"), false);
                            } catch (Exception e) {
                                if (logger != null)
                                    logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                                        StringUtils.getErrorMessage(e));
                            }

                            if (isPseudoColumn) {
                                try {
                                    name = metadata.resolveName(name);

                                    keyColumn = new ColumnRef(
                                        tables.size() > 1
                                            ? table : null,
                                        name);
                                    // For a pseudo column the candidate loop ends whether
                                    // resolving the name worked or not.
                                    break;                        }
                                catch (SqlException ex)
                                {
                                    if (logger != null)
                                        logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                                            StringUtils.getErrorMessage(ex));
                                    break;
                                }
                            }

                            Column selectColumn = source.findColumn(
                                table.getAlias(), name);
                            if (selectColumn != null) {
                                keyColumn = new ColumnRef(selectColumn.getName());
                            } else if (referencesTable(source, table)) {
                                try {
                                    name = metadata.resolveName(name);

                                    keyColumn = new ColumnRef(
                                            tables.size() > 1
                                                ? table : null,
                                            name);
                                }
                                catch (SqlException ex)
                                {
                                    if (logger != null)
                                        logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                                            StringUtils.getErrorMessage(ex));
                                }
                            }
                            // Only the first candidate found in the metadata is tried, even if it
                            // yields no column.
                            break;
                        }
                    }

                }

                if (keyColumn == null) keyColumn = NO_COLUMN;

            }

            return keyColumn;
        }

        @Override
        protected ResultColumnList getMetadata(TableRef2 table) {
            // Lookup is by lower-cased table name against the keys built in buildMetadataMap; a
            // missing entry returns null.
            String tableSpec = table.getName().toLowerCase();
            if (metadataMap.containsKey(tableSpec))
                return metadataMap.get(tableSpec);
            return null;
        }

        /**
         * True when any SqlFunction column in the select list has no table, or when its table
         * resolves through the select to a name equal, without case, to the given table.
         */
        private boolean referencesTable(JoinVisitable select, TableRef2 table) {
            for (Column column : select.getColumns()) {
                if (column instanceof SqlFunction) {
                    TableRef2 owner = column.getTable();
                    if (owner == null) return true;
                    String candidate = select.findTable(owner.getName()).getName();
                    if (StringUtils.equalsIgnoreCase(candidate, table.getName()))
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * One delete or upsert run for a window: the query and bounds are fixed when built, while
     * maxDate, affectedRows and errorMessage are filled by runAndStoreResult.
     */
    class ReplicateBatch {
        public final ParsedStatement query;
        public final LobValue startDate;
        public final LobValue endDate;
        public LobValue maxDate;
        public int affectedRows;
        public String errorMessage;
        public ColumnList2 params;

        public ReplicateBatch(
                ParsedStatement command, LobValue startDate, LobValue endDate, ColumnList2 params) {
            this.query = command;
            this.startDate = startDate;
            this.endDate = endDate;
            this.maxDate = null;
            this.affectedRows = 0;
            errorMessage = null;
            this.params = params;
        }

        
        /**
         * Copies the caller's parameters and then adds replparam1 for the start and, only with a
         * start, replparam2 for the end, both as timestamps. For example, start S with no end
         * yields the caller's parameters plus replparam1 only.
         */
        public ColumnList2 buildParameters() {
            ColumnList2 list = new ColumnList2();
            if (params != null) {
                for (Param param : params.params()) {
                    list.add(param);
                }
            }
            
            if (startDate != null) {
                list.add(new Param(REPL_PARAM + "1", Types.TIMESTAMP, startDate));
                if (endDate != null) 
                    list.add(new Param(REPL_PARAM + "2", Types.TIMESTAMP, endDate));
            }
            return list;
        }
    }

    /**
     * Reads the summary row that a replicate or delete command returns; only the first row is
     * read, and columns are found by name.
     */
    class ReplicateResult
    {
        public LobValue lastRecordTime;
        public int affectedRows;
        public String errorMessage;
        private ResultSetWrapper result;

        public ReplicateResult(ResultSetWrapper result)
        {
            this.result = result;
        }

        public void read() throws Exception
        {
            if (result.next())
            {
                ResultColumnList metadata = new ResultColumnList(result.getColumnInfo());
                // A missing column leaves the default: null time, zero rows or no error message.
                int index = metadata.getColumnIndex("LAST_RECORD_MAX_TIME", null);
                if (index > -1)
                {
                    Object value = result.getValue(index, Types.TIMESTAMP);
                    if (value != null)
                    {
                        lastRecordTime = (LobValue)value;
                    }
                }
                
                index = metadata.getColumnIndex("AFFECTED_ROWS", null);
                if (index > -1)
                {
                    Object value = result.getValue(index, Types.INTEGER);
                    if (value != null)
                    {
                        affectedRows = ((Integer)value).intValue();
                    }
                }
                
                index = metadata.getColumnIndex("LAST_ERROR_MESSAGE", null);
                if (index > -1)
                {
                    // A non-empty message read here makes replicate throw after the upsert batch.
                    errorMessage = (String)result.getValue(index, Types.VARCHAR);
                }
            }
        }
    }

}
