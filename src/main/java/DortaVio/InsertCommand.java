/*
 * Runs an INSERT statement by one of four paths chosen from the row count and the connection
 * settings. prepare() normalizes the statement, resolves the target table, optionally checks for
 * read-only columns, and picks a mode when no batch source is attached. executeStatement then
 * dispatches on that mode: a single query through the metadata reader, rows staged in a table and
 * copied with INSERT ... SELECT, one parameterized statement per row, or all rows queued on a
 * batch executor. processResult records the outcome and replaces it with an empty result that
 * carries only the update count. When dropBatchTable is set, a batch source table is dropped after
 * executeQuery and again on dispose if it still exists.
 */
package DortaVio;

import java.util.HashMap;
import java.util.Vector;

class InsertCommand extends StatementHandle {
    /**
     * These values are used as literals in chooseMode and executeStatement: 0 runs the statement
     * directly, 1 stages rows (executeCached), 2 runs one statement per row, and 3 queues every
     * row on a batch executor.
     */
    public static final int MODE_SIMPLE = 0;
    public static final int MODE_BATCH = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_BULK = 3;
    /**
     * Starts at 0 and, within this class, is reassigned only by prepare() when there is no batch
     * source.
     */
    protected int mode;
    /**
     * Column metadata for the target table, fetched on the first getColumns call and reused
     * afterwards.
     */
    protected ColumnInfo2[] columns;
    /**
     * Turned on in initialize() when the optimization options contain "PreBuildBatchParameters";
     * executeBulkInsert then clears each row's parameter list after queuing it.
     */
    protected boolean preBuildParameters = false;

    public InsertCommand() {
        this.mode = 0;
    }

    @Override
    public void initialize() {
        super.initialize();
        if (StringUtils.contains(this.connection.getOption(ConfigKey.OptimizationEtc, (String[]) null), "PreBuildBatchParameters")) {
            this.preBuildParameters = true;
        }
    }

    @Override
    public void dispose() throws Exception {
        // The exists() check matters because executeQuery may already have dropped the batch
        // source table in its finally block.
        if (hasBatchData() && this.dropBatchTable) {
            ProcedureRunner runner = this.connection.getProcedureRunner();
            TableRef2 targetTable = getTargetTable();
            if (targetTable != null && runner.exists(targetTable)) {
                runner.drop(targetTable);
            }
        }
        super.dispose();
    }

    protected int getBatchMode() {
        return this.mode;
    }

    @Override
    protected ResultSetWrapper executeStatement() throws Exception {
        // Mode 2, and any value not tested here, falls through to executeRowByRow.
        if (this.mode == 0) {
            return executeQuery();
        }
        if (this.mode == 1) {
            return executeCached();
        }
        if (this.mode == 3) {
            return executeBulkInsert();
        }
        return executeRowByRow();
    }

    protected ResultSetWrapper executeQuery() throws Exception {
        // A read-only data source refuses the insert before any request is built, unless the
        // connection is in direct mode.
        if (this.connection.getBoolean("readonly", false) && !this.connection.isDirectMode()) {
            throw ExceptionFactory.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);
        }
        MetadataReader reader = getMetadataReader();
        ResultSetWrapper result;
        try {
            // When a command and a parent are both present, the prepared request is executed
            // again; otherwise the table is resolved and a new request is built from the
            // statement.
            if (this.command != null && this.parent != null) {
                result = reader.executeQuery(this.command, this.parameters, this.fetchSize);
            } else {
                this.table = resolveTable();
                this.command = reader.createRequest(new QueryStatement(this.statement, this.queryOptions, null, getCommandOptions()));
                result = reader.executeQuery(this.command, this.parameters, this.fetchSize);
            }
        } finally {
            // Runs in finally, so the batch source table is dropped even when the query throws.
            if (this.dropBatchTable && hasBatchData()) {
                ProcedureRunner runner = this.connection.getProcedureRunner();
                TableRef2 targetTable = getTargetTable();
                if (targetTable != null && runner.exists(targetTable)) {
                    runner.drop(targetTable);
                }
            }
        }
        // If anything after the query fails, the open result is closed first, ignoring any close
        // error, and the original exception is rethrown.
        try {
            cacheResult();
            return result;
        } catch (Exception e) {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception e2) {
                }
            }
            throw e;
        }
    }

    @Override
    protected void finish() throws Exception {
        // Only batch-sourced inserts commit or release here, before the base class finishes.
        if (hasBatchData()) {
            finishTransaction();
        }
        super.finish();
    }

    @Override
    protected void prepare() throws Exception {
        // In direct mode the whole preparation is skipped, so the mode keeps its current value (0
        // unless changed) and the table is not resolved here.
        if (!this.connection.isDirectMode()) {
            preprocess();
            if (normalizeStatement()) {
                this.table = resolveTable();
            }
            // With ValidateInsertColumns on, the insert is rejected before execution if any listed
            // column is read-only in the table metadata.
            if (this.connection.getBooleanProperty(ConfigKey.ValidateInsertColumns, false)) {
                checkReadOnlyColumns(this.statement.getInsertValues(), getColumns(getJoinContext()));
            }
            // With a batch source the mode is left unchanged; validate() then requires bulk mode
            // for that case outside direct mode.
            if (!hasBatchData()) {
                this.mode = chooseMode(getJoinContext(), this.statement.getStatement());
            }
        }
    }

    @Override
    protected void validate() throws Exception {
        super.validate();
        // The provider check comes first; operation code 2 is the one tested for INSERT support.
        // Only after that is a batch source without bulk mode rejected.
        if (this.checkProviderOperations && !this.connection.supportsOperation(2) && this.statement.getInsertValues() != null) {
            throw ExceptionFactory.create("InsertStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"INSERT"});
        } else if (!this.connection.isDirectMode() && hasBatchData() && !isBulkMode()) {
            throw ExceptionFactory.create("", ExceptionFactory.localize("Batch operations are not supported."), new Object[0]);
        }
    }

    @Override
    protected ResultSetWrapper processResult(ResultSetWrapper resultSetWrapper) throws Exception {
        // The update count is read inside try/finally, so the underlying result is closed even if
        // getUpdateCount throws; the tracker records the result before it is closed.
        ResultSetWrapper result = super.processResult(resultSetWrapper);
        this.connection.getResultTracker().record(this.table, this.statement, result);
        int updateCount;
        try {
            updateCount = result.getUpdateCount();
        } finally {
            result.close();
        }
        return new EmptyResultBuilder(this.connection, null).setUpdateCount(updateCount).build();
    }

    @Override
    public boolean normalizeStatement() throws Exception {
        // The locale conversion is applied before the base normalization, and only outside direct
        // mode.
        if (!this.connection.isDirectMode() && new LocaleValueConverter(this.connection).needsConversion(this.statement)) {
            applyConversion(this.statement);
        }
        return super.normalizeStatement();
    }

    protected boolean hasBatchData() {
        // True only when the statement, its insert values and its batch source are all non-null.
        return (this.statement == null || this.statement.getInsertValues() == null || this.statement.getInsertValues().getBatchSource() == null) ? false : true;
    }

    protected TableRef2 getTargetTable() {
        if (this.statement == null || this.statement.getInsertValues() == null || this.statement.getInsertValues().getBatchSource() == null) {
            return null;
        }
        return this.statement.getInsertValues().getBatchSource().getTable();
    }

    protected boolean isBulkMode() {
        // True when BatchOperationMode is "General" (any case), or when the bulk operations listed
        // for the statement contain "BULK_INSERT".
        return StringUtils.equalsIgnoreCase("General", this.connection.getSetting(ConfigKey.BatchOperationMode)) || StringUtils.contains(this.connection.getBulkOperations(this.statement.getStatement()), "BULK_INSERT");
    }

    /**
     * Produces INSERT INTO T (a, b) SELECT a, b FROM the temporary table that TableRefCollector
     * maps T to, with names as formatted by ExpressionFormatter.
     */
    protected String buildInsertSql(ColumnList<Column> columnList, ColumnInfo2[] columnInfo2Arr) throws Exception {
        ExpressionFormatter formatter = ExpressionFormatter.getInstance();
        String columnNames = formatter.formatColumns(columnList);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("INSERT INTO ").append(formatter.formatTable(this.table)).append(" (").append(columnNames).append(") ").append("SELECT ").append(columnNames).append(" FROM " + formatter.formatTable(TableRefCollector.getTempTable(this.table)));
        return stringBuilder.toString();
    }

    /**
     * Fewer than two rows, or a statement that is not an InsertValues, gives 0; "General" gives 3;
     * bulk mode gives 1; anything else gives 2. Because "General" has already returned, mode 1 is
     * reached only through "BULK_INSERT". Example: three rows, a setting other than "General" and
     * no BULK_INSERT gives 2.
     */
    protected int chooseMode(JoinContext joinContext, JoinVisitable joinVisitable) throws Exception {
        if (!(joinVisitable instanceof InsertValues)) {
            return 0;
        }
        if (((InsertValues) joinVisitable).getRows().size() <= 1) {
            return 0;
        }
        if (StringUtils.equalsIgnoreCase("General", this.connection.getSetting(ConfigKey.BatchOperationMode))) {
            return 3;
        }
        if (isBulkMode()) {
            return 1;
        }
        return 2;
    }

    protected ColumnInfo2[] getColumns(JoinContext joinContext) throws Exception {
        // Reads this.table, so the table must already be resolved.
        if (this.columns == null) {
            this.columns = joinContext.getColumns(this.table.getCatalog(), this.table.getSchema(), this.table.getName());
        }
        return this.columns;
    }

    protected ResultSetWrapper runSelect(ParsedStatement parsedStatement, ColumnList2 columnList2) throws Exception {
        // Formats the parsed tree back to text and parses it again, binds the statement's
        // parameters, and stores the new request in this.command before executing it with the
        // given parameter list.
        JoinVisitable root = parsedStatement.getStatement();
        ParsedStatement parse = ParsedStatement.parse(ExpressionFormatter.getInstance().format(root));
        bind(parse);
        MetadataReader reader = getMetadataReader();
        this.command = reader.createRequest(new QueryStatement(parse, getQueryOptions(), null, null));
        return reader.executeQuery(this.command, columnList2, this.fetchSize);
    }

    protected void finishTransaction() throws Exception {
        ProcedureRunner runner = this.connection.getProcedureRunner();
        // Releases DEFAULT_TABLE if the runner has it; otherwise commits.
        if (runner.exists(ProcedureRunner.DEFAULT_TABLE)) {
            runner.release(ProcedureRunner.DEFAULT_TABLE);
        } else {
            runner.commit();
        }
    }

    private ResultSetWrapper executeBulkInsert() throws Exception {
        BatchStatement batch = this.connection.createBatchExecutor(this.statement.getStatement());
        InsertValues values = this.statement.getInsertValues();
        ColumnList columnList = values.getColumns();
        ColumnInfo2[] filteredColumns = filterColumns(columnList, getColumns(getJoinContext()));
        ColumnList rows = values.getRows();
        StringBuilder stringBuilder = new StringBuilder();
        ExpressionFormatter formatter = ExpressionFormatter.getInstance();
        stringBuilder.append("INSERT INTO ").append(this.table.getQualifiedName()).append(" (").append(formatter.formatColumns(columnList)).append(") VALUES (");
        for (int i = 0; i < columnList.size(); i++) {
            if (i != 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("@" + ((Column) columnList.get(i)).getName());
        }
        stringBuilder.append(")");
        ParsedStatement parse = ParsedStatement.parse(stringBuilder.toString());
        int total = 0;
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            ColumnList2 rowParams = new ColumnList2(size);
            AbstractSignatureNode[] row = (AbstractSignatureNode[]) rows.get(i);
            for (int j = 0; j < row.length; j++) {
                // Index j of filteredColumns lines up with statement column j only when each
                // listed column matches exactly one table column.
                Object value = row[j].getOwner().getValue();
                rowParams.add(new Param(((Column) columnList.get(j)).getName(), filteredColumns[j].getType(), value));
            }
            batch.addBatch(parse, rowParams);
            // Each row is released as soon as it is queued, and the list is cleared afterwards, so
            // the statement's rows are empty once this method returns.
            rows.set(i, null);
            if (this.preBuildParameters) {
                rowParams.clear();
            }
        }
        rows.clear();
        try {
            // Sums the per-entry counts and rethrows the first entry error it meets; for example,
            // counts {1, 1, 1} with no errors give 3, and a null array gives 0. The batch is
            // closed in every case.
            int[] counts = batch.executeBatch();
            if (counts != null) {
                for (int i = 0; i < counts.length; i++) {
                    Exception error = batch.getBatchError(i);
                    if (error != null) {
                        throw error;
                    }
                    total += counts[i];
                }
            }
        } finally {
            batch.close();
        }
        return new EmptyResultBuilder(this.connection, null).setUpdateCount(total).build();
    }

    // Stages the rows in a temporary table, then copies them with INSERT ... SELECT.
    private ResultSetWrapper executeCached() throws Exception {
        // The staging table is created under this.table's own reference with the matched column
        // metadata, and the finally block drops it and resets the runner whether or not the copy
        // succeeds.
        InsertValues values = this.statement.getInsertValues();
        TableRef2 table = this.table;
        ColumnList columnList = values.getColumns();
        ProcedureRunner runner = this.connection.getProcedureRunner();
        ValueConverter converter = this.connection.getInputConverter();
        try {
            runner.createTable(table, filterColumns(values.getColumns(), getColumns(getJoinContext())));
            // Maps each lowercased column name to its position; for columns Name and Age this
            // gives {name: 0, age: 1}. Each staged row uses this map to find values by name.
            HashMap map = new HashMap<>();
            int index = 0;
            for (Column column : (ColumnList<Column>) columnList) {
                map.put(column.getName().toLowerCase(), index++);
            }
            ColumnList rows = values.getRows();
            for (int i = 0; i < rows.size(); i++) {
                AbstractSignatureNode[] row = (AbstractSignatureNode[]) rows.get(i);
                Vector vector = new Vector<>();
                for (int j = 0; j < row.length; j++) {
                    // Every value passes through the connection's input converter before it is
                    // staged.
                    if (row[j] instanceof LiteralValue) {
                        vector.add(converter.convert(((LiteralValue) row[j]).getOwner().getValue()));
                    } else {
                        vector.add(converter.convert(row[j].getOwner().getValue()));
                    }
                }
                PropertyBag newResult = DocumentUtils.newResult();
                newResult.setInsert(true);
                newResult.setColumnIndex(map);
                newResult.setValues(vector);
                runner.insertRow(table, newResult);
            }
            // The SQL is built before finishTransaction commits or releases the staged rows, and
            // then runs with no parameter list.
            String sql = buildInsertSql(columnList, null);
            finishTransaction();
            return runSelect(ParsedStatement.parse(sql), null);
        } finally {
            runner.drop(table);
            runner.reset();
        }
    }

    /**
     * Uses the same parameterized text as executeBulkInsert, but parses and runs it separately for
     * each row. Each result is closed before the next row, counts are summed (three rows of 1 give
     * 3), and the loop stops at the first row that throws.
     */
    private ResultSetWrapper executeRowByRow() throws Exception {
        InsertValues values = this.statement.getInsertValues();
        ColumnList columnList = values.getColumns();
        ColumnInfo2[] filteredColumns = filterColumns(columnList, getColumns(getJoinContext()));
        ColumnList rows = values.getRows();
        StringBuilder stringBuilder = new StringBuilder();
        ExpressionFormatter formatter = ExpressionFormatter.getInstance();
        stringBuilder.append("INSERT INTO ").append(this.table.getQualifiedName()).append(" (").append(formatter.formatColumns(columnList)).append(") VALUES (");
        for (int i = 0; i < columnList.size(); i++) {
            if (i != 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("@" + ((Column) columnList.get(i)).getName());
        }
        stringBuilder.append(")");
        int total = 0;
        for (int i = 0; i < rows.size(); i++) {
            AbstractSignatureNode[] row = (AbstractSignatureNode[]) rows.get(i);
            ColumnList2 rowParams = new ColumnList2();
            for (int j = 0; j < row.length; j++) {
                Object value = row[j].getOwner().getValue();
                rowParams.add(new Param(((Column) columnList.get(j)).getName(), filteredColumns[j].getType(), value));
            }
            ResultSetWrapper resultSetWrapper = null;
            try {
                resultSetWrapper = runSelect(ParsedStatement.parse(stringBuilder.toString()), rowParams);
                total += resultSetWrapper.getUpdateCount();
            } finally {
                if (resultSetWrapper != null) {
                    resultSetWrapper.close();
                }
            }
        }
        return new EmptyResultBuilder(this.connection, null).setUpdateCount(total).build();
    }

    /**
     * Walks the statement columns in order and collects every metadata column with the same name,
     * ignoring case. For statement (b, a) and table (a, b, c) it returns [b, a]; names with no
     * match are left out.
     */
    private ColumnInfo2[] filterColumns(ColumnList<Column> columnList, ColumnInfo2[] columnInfo2Arr) {
        ResultColumnList resultColumnList = new ResultColumnList();
        for (Column column : columnList) {
            for (ColumnInfo2 columnInfo2 : columnInfo2Arr) {
                if (StringUtils.equalsIgnoreCase(column.getName(), columnInfo2.getName())) {
                    resultColumnList.add(columnInfo2);
                }
            }
        }
        return resultColumnList.toArray();
    }

    /**
     * Invalidates the metadata cache entry for the normalized table name, if a store exists. Any
     * failure is logged at level 4 under "META" and not thrown.
     */
    private void cacheResult() throws SqlException {
        try {
            CacheStore store = this.connection.getMetadataCache().getStore(false);
            if (store != null) {
                store.invalidate(StringUtils.normalize(this.table.getName()));
            }
        } catch (Exception e) {
            this.connection.log(MessageFormatter.format("Cache failed: {0}", new Object[]{StringUtils.getMessage(e)}), 4, "META", "Cache ");
        }
    }

    /**
     * Returns "" for success, "code:message" for a failure that has a status code, and "FAILED"
     * otherwise. For example, Success=false with code 404 and message "Not found" gives "404:Not
     * found".
     */
    private String extractStatus(PropertyBag propertyBag) throws Exception {
        String str = "";
        String success = propertyBag.get("Success");
        String errorMessage = propertyBag.get("ErrorMessage");
        String errorStatusCode = propertyBag.get("ErrorStatusCode");
        if (StringUtils.equalsIgnoreCase("false", success) || !StringUtils.isNullOrEmpty(errorMessage)) {
            if (!StringUtils.isNullOrEmpty(errorStatusCode)) {
                return errorStatusCode + ":" + errorMessage;
            }
            str = "FAILED";
        }
        return str;
    }

    /**
     * Throws on the first inserted column whose name matches a read-only table column; a null
     * value list or null metadata skips the check.
     */
    private static void checkReadOnlyColumns(InsertValues oleValues, ColumnInfo2[] columnInfo2Arr) throws Exception {
        if (oleValues != null && columnInfo2Arr != null) {
            for (Column column : oleValues.getColumns()) {
                for (ColumnInfo2 columnInfo2 : columnInfo2Arr) {
                    if (StringUtils.equalsIgnoreCase(column.getName(), columnInfo2.getName()) && columnInfo2.isReadOnly()) {
                        throw ExceptionFactory.create("ReadOnlyException", "Column [{0}] could not be inserted. This column is read-only.", new Object[]{column.getName()});
                    }
                }
            }
        }
    }
}
