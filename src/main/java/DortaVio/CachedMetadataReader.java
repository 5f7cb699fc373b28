/*
 * Serves table, column, procedure and procedure-parameter metadata from cache tables reached
 * through the connection's cache context, and falls back to a wrapped MetadataReader on a miss.
 * Each lookup follows the same path: build a lower-cased WHERE clause with numbered parameters,
 * read matching rows from the cache table, and treat no rows or a read error as a miss. On a miss
 * the executor is queried and its rows are written back through a row converter, creating the
 * cache table first if it is absent. Transaction, query and lifecycle calls pass straight to the
 * executor, and the cache-backed methods need the connection set first.
 */
package DortaVio;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CachedMetadataReader implements MetadataReader {

    /**
     * The connection must be a Connection2 because it is cast directly. The log writer is captured
     * once here, so a connection given later through setConnection does not supply one.
     */
    public CachedMetadataReader(DbConnection connection, MetadataReader executor) {
        this.settings = (Connection2) connection;
        this.logWriter = this.settings == null ? null : this.settings.getLogWriter();
        this.executor = executor;
    }

    /**
     * Leaves settings and the log writer null, so setConnection must be called before any
     * cache-backed lookup, since those dereference settings.
     */
    public CachedMetadataReader(MetadataReader executor) {
        this.executor = executor;
    }

    public void setConnection(DbConnection connection) {
        this.settings = (Connection2) connection;
    }

    @Override
    public boolean isOpen() throws Exception {
        if (this.executor != null) {
            return this.executor.isOpen();
        }

        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        if (this.executor != null) {
            this.executor.setAutoCommit(autoCommit);
        }
    }

    @Override
    public void beginTransaction() throws Exception {
        if (this.executor != null) {
            this.executor.beginTransaction();
        }
    }

    @Override
    public void commit() throws Exception {
        if (this.executor != null) {
            this.executor.commit();
        }
    }

    @Override
    public void rollback() throws Exception {
        if (this.executor != null) {
            this.executor.rollback();
        }
    }

    @Override
    public int getTransactionIsolation() throws Exception {
        if (this.executor != null) {
            return this.executor.getTransactionIsolation();
        }

        return 0;
    }

    @Override
    public void setTransactionIsolation(int transactionIsolationLevel) throws Exception {
        if (this.executor != null) {
            this.executor.setTransactionIsolation(transactionIsolationLevel);
        }
    }

    @Override
    public void release() throws Exception {
    }

    public void invalidate(String tableName, String schemaName, String databaseName, String pattern) {
        ProviderContext2 context = null;
        try {
            // Any failure while getting the cache context is treated like having no cache, and the
            // call then does nothing.
            context = this.settings.getCacheContext(false);
        } catch (Exception ex) {
        }

        if (context == null) {
            return;
        }

        ColumnList2 parameters = new ColumnList2();

        StringBuilder where = new StringBuilder();
        appendCondition(where, parameters, "catalogname", schemaName);
        appendCondition(where, parameters, "schemaname", databaseName);
        appendCondition(where, parameters, "tablename", pattern);

        deleteCacheRows(context, tableName, where.toString(), parameters);
    }

    @Override
    public CatalogMetadata[] getCatalogs() throws Exception {
        if (this.executor != null) {
            return this.executor.getCatalogs();
        }

        return new CatalogMetadata[0];
    }

    @Override
    public SchemaMetadata[] getSchemas(String schemaName) throws Exception {
        if (this.executor != null) {
            return this.executor.getSchemas(schemaName);
        }

        return new SchemaMetadata[0];
    }

    @Override
    public TableMetadata[] getTables(String schemaName, String databaseName, String pattern, String[] types)
            throws Exception {
        // The public form always allows the executor fallback.
        return getTables(schemaName, databaseName, pattern, types, false);
    }

    /**
     * When noauto is true only the cache is read, and a miss returns null. The recursive call
     * below uses this so that it cannot loop back into the executor.
     */
    private TableMetadata[] getTables(String schemaName, String databaseName, String pattern, String[] types,
            boolean noauto) throws Exception {
        ProviderContext2 context = this.settings.getCacheContext(false);
        TableMetadata[] results = null;

        TableRowConverter toCachedRow = new TableRowConverter();

        ColumnList2 parameters = new ColumnList2();

        StringBuilder where = new StringBuilder();
        appendCondition(where, parameters, "catalogname", schemaName);
        appendCondition(where, parameters, "schemaname", databaseName);
        appendCondition(where, parameters, "tablename", pattern);
        // Only tables can be filtered by type. A null or empty types array adds no IN clause.
        appendInCondition(where, parameters, "tabletype", types);

        ResultSetWrapper reader = selectFromCache(context, "sys_tables", where.toString(), parameters);
        if (reader != null) {
            try {
                results = readTables(reader, toCachedRow);
            } finally {
                reader.close();
            }
        }

        // Null results mean the cache table was missing, held no match or failed to read. The
        // executor is then asked for every type (types is null), so one fetch fills the cache
        // regardless of which types this caller wanted.
        if (noauto == false && results == null) {
            results = this.executor.getTables(schemaName, databaseName, pattern, null);
            cacheRows(context, "sys_tables", toCachedRow, results);

            // The full list just fetched is not filtered by type, so the type filter is applied by
            // re-reading the freshly written cache. If that re-read misses (for example, no cached
            // row has a requested type, or caching failed and the table was dropped), the executor
            // is asked again with the types. An empty or null executor result is returned as it
            // is.
            if (results != null && results.length > 0) {
                results = getTables(schemaName, databaseName, pattern, types, true);
                if (results == null) {
                    results = this.executor.getTables(schemaName, databaseName, pattern, types);
                }
            }
        }

        return results;
    }

    @Override
    public ColumnInfo2[] getColumns(String schemaName, String databaseName, String pattern) throws Exception {
        ProviderContext2 context = this.settings.getCacheContext(false);
        ColumnInfo2[] results = null;

        ColumnRowConverter toCachedRow = new ColumnRowConverter();

        ColumnList2 parameters = new ColumnList2();

        StringBuilder where = new StringBuilder();
        appendCondition(where, parameters, "catalogname", schemaName);
        appendCondition(where, parameters, "schemaname", databaseName);
        appendCondition(where, parameters, "tablename", pattern);

        ResultSetWrapper reader = selectFromCache(context, "sys_tablecolumns", where.toString(), parameters);
        if (reader != null) {
            try {
                results = readColumns(reader, toCachedRow);
            } finally {
                reader.close();
            }
        }

        // A miss here has two strategies. With full-metadata loading configured for columns, every
        // column of every table is fetched in one call and cached, and the requested subset is
        // filtered in memory. Otherwise only the requested columns are fetched and cached.
        if (results == null) {
            String[] fullMetas = (String[]) this.settings.getValue(ConfigKey.QueryFullMetadata);
            // Any non-negative position means "Columns" appears in the configured list.
            int pos = StringUtils.indexOf(fullMetas, "Columns");
            if (pos > -1) {
                // Load all columns at once, cache them and keep only the requested ones.
                results = cacheAndFilterColumns(context, toCachedRow, this.executor.getColumns(null, null, null),
                        schemaName, databaseName, pattern);
            } else {
                results = this.executor.getColumns(schemaName, databaseName, pattern);
                cacheRows(context, "sys_tablecolumns", toCachedRow, results);
            }
        }

        return results;
    }

    @Override
    public VersionColumn[] getVersionColumns(String schemaName, String databaseName, String pattern, int scopeAs)
            throws Exception {
        return null;
    }

    @Override
    public IndexMetadata[] getIndexes(String schemaName, String databaseName, String pattern) throws Exception {

        return new IndexMetadata[0];
    }

    @Override
    public ProcedureMetadata[] getProcedures(String schemaName, String databaseName, String pattern) throws Exception {
        // Uses the same cache-then-executor sequence as getColumns without full loading, and
        // matches on procedurename instead of tablename.
        ProviderContext2 context = this.settings.getCacheContext(false);
        ProcedureMetadata[] results = null;

        ProcedureMetadataConverter toCachedRow = new ProcedureMetadataConverter();

        ColumnList2 parameters = new ColumnList2();

        StringBuilder where = new StringBuilder();
        appendCondition(where, parameters, "catalogname", schemaName);
        appendCondition(where, parameters, "schemaname", databaseName);
        appendCondition(where, parameters, "procedurename", pattern);

        ResultSetWrapper reader = selectFromCache(context, "sys_sps", where.toString(), parameters);
        if (reader != null) {
            try {
                results = readProcedures(reader, toCachedRow);
            } finally {
                reader.close();
            }
        }

        if (results == null) {
            results = this.executor.getProcedures(schemaName, databaseName, pattern);
            cacheRows(context, "sys_sps", toCachedRow, results);
        }

        return results;
    }

    @Override
    public ProcedureParameter[] getProcedureParameters(String schemaName, String databaseName, String procedureName)
            throws Exception {
        // Reads and writes the sys_spparams cache. The fallback uses the executor's
        // getProcedureColumns, so its result type must match what ProcedureColumnsTable stores.
        ProviderContext2 context = this.settings.getCacheContext(false);
        ProcedureParameter[] results = null;

        ProcedureColumnsTable toCachedRow = new ProcedureColumnsTable();

        ColumnList2 parameters = new ColumnList2();

        StringBuilder where = new StringBuilder();
        appendCondition(where, parameters, "catalogname", schemaName);
        appendCondition(where, parameters, "schemaname", databaseName);
        appendCondition(where, parameters, "procedurename", procedureName);

        ResultSetWrapper reader = selectFromCache(context, "sys_spparams", where.toString(), parameters);
        if (reader != null) {
            try {
                results = readProcedureColumns(reader, toCachedRow);
            } finally {
                reader.close();
            }
        }

        if (results == null) {
            results = this.executor.getProcedureColumns(schemaName, databaseName, procedureName);
            cacheRows(context, "sys_spparams", toCachedRow, results);
        }

        return results;
    }

    @Override
    public QueryRequest createRequest(QueryStatement command) throws Exception {
        if (this.executor != null) {
            return this.executor.createRequest(command);
        }

        return null;
    }

    @Override
    public QueryResult execute(QueryRequest command) throws Exception {
        if (this.executor != null) {
            return this.executor.execute(command);
        }

        return null;
    }

    @Override
    public ResultSetWrapper executeQuery(QueryRequest command, ColumnList2 parameters, int fetchSize)
            throws Exception {
        // Delegates to executeReader, not executeQuery, on the wrapped reader.
        if (this.executor != null) {
            return this.executor.executeReader(command, parameters, fetchSize);
        }

        return null;
    }

    @Override
    public void cancel(QueryRequest command) throws Exception {
    }

    /**
     * Drops each of the four cache tables by their lower-case names through the cache context. The
     * next lookup of each kind then misses and refills from the executor.
     */
    public void clearCache() throws Exception {
        ProviderContext2 context = this.settings.getCacheContext(false);

        String[] tableNames = new String[] { "sys_tables", "sys_tablecolumns", "sys_sps", "sys_spparams" };

        for (String tableName : tableNames) {
            TableRef2 table = new TableRef2(tableName);
            TableOps.drop(context, table);
        }
    }

    @Override
    public void reset() throws Exception {
        if (this.executor != null) {
            this.executor.reset();
        }
    }

    @Override
    public void clear() throws Exception {
        if (this.executor != null) {
            this.executor.clear();
        }
    }

    @Override
    public void close() throws Exception {
        if (this.executor != null) {
            this.executor.close();
        }
    }

    @Override
    public MetadataReader getDelegate() throws Exception {
        return this.executor;
    }

    /**
     * Wrapped reader that answers misses and every non-metadata call. It may be null, and most
     * pass-through methods then do nothing or return a default.
     */
    private MetadataReader executor;
    /**
     * Source of the cache context, the identifier-case flags and configuration values.
     */
    private Connection2 settings;
    /**
     * Null when the connection-less constructor is used, and every logging site checks for that.
     */
    private LogWriter logWriter;

    /**
     * The executor argument is the cache context passed by callers, not the field. It returns an
     * open reader that the caller must close, or null for a miss. A null return covers several
     * cases: a missing table name, a missing context, a table that does not exist, or any query
     * error.
     */
    private ResultSetWrapper selectFromCache(MetadataReader executor, String tableName, String where,
            ColumnList2 parameters) {
        if (tableName == null || tableName.length() == 0 || executor == null) {
            return null;
        }

        if (where == null) {
            where = "";
        }

        // Match the identifier case that the cache database stores.
        if (this.settings.getBoolean("storesuppercaseidentifiers", false)) {
            tableName = tableName.toUpperCase();
            where = where.toUpperCase();
        } else if (this.settings.getBoolean("storeslowercaseidentifiers", false)) {
            tableName = tableName.toLowerCase();
            where = where.toLowerCase();
        }

        TableRef2 table = new TableRef2(tableName);

        try {
            if (!TableOps.exists(executor, table)) {
                return null;
            }

            return TableOps.selectRows(this.settings, executor, table, where, parameters);
        } catch (Exception ex) {
            try {
                // After a failed read, tables whose name starts with "sys_" in any case are kept.
                // Other tables are dropped, and the lookup still ends with null so that the caller
                // falls back to the executor.
                if (tableName.toLowerCase().startsWith("sys_") == false) {
                    TableOps.drop(executor, table);
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Failures are swallowed and only logged, so invalidation never throws to its caller. A table
     * that does not exist is skipped silently.
     */
    private void deleteCacheRows(MetadataReader executor, String tableName, String where, ColumnList2 parameters) {
        if (tableName == null || tableName.length() == 0 || executor == null) {
            return;
        }

        if (where == null) {
            where = "";
        }

        if (this.settings.getBoolean("storesuppercaseidentifiers", false)) {
            tableName = tableName.toUpperCase();
            where = where.toUpperCase();
        } else if (this.settings.getBoolean("storeslowercaseidentifiers", false)) {
            tableName = tableName.toLowerCase();
            where = where.toLowerCase();
        }

        TableRef2 table = new TableRef2(tableName);
        QueryRequest command = null;
        ResultSetWrapper reader = null;

        try {
            if (TableOps.exists(executor, table)) {
                ExpressionFormatter formatter = ExpressionFormatter.getInstance();
                String sql = "DELETE FROM " + formatter.formatTable(table);

                // An empty clause yields a bare DELETE, which clears the whole table.
                if (where != null && !where.equals("")) {
                    sql = sql + " WHERE " + where;
                }

                QueryStatement stmt = new QueryStatement(PushedQuery.parse(sql), 1);

                command = executor.createRequest(stmt);
                reader = executor.executeReader(command, parameters, 0);
            }
        } catch (Exception ex) {
            // Only resources opened before the failure are non-null here, and each close is
            // guarded so that one failing close does not stop the log entry below.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception exx) {
                }
            }

            if (command != null) {
                try {
                    command.close();
                } catch (Exception exx) {
                }
            }

            if (this.logWriter != null) {
                this.logWriter.log(5, "[ |Q-Id]\t[META|Cache ] DbMetaCacheContext",
                        StringUtils.format("Resetting cache failed. TableName:{0}", new String[] { tableName }),
                        "META", "Cache ");
            }
        }
    }

    /**
     * Converts every row with the converter. An empty result set returns null, so the caller
     * treats "no cached rows" the same as "no cache table". An exception at any row also returns
     * null, and rows read before it are discarded, because results is assigned only after the loop
     * finishes.
     */
    private TableMetadata[] readTables(ResultSetWrapper reader, RowConverter<TableMetadata> toObject) {
        TableMetadata[] results = null;

        try {
            List<TableMetadata> rows = new ArrayList<TableMetadata>();
            while (reader.next()) {
                TableMetadata result = toObject.readRow(reader);
                rows.add(result);
            }

            if (rows.size() > 0) {
                results = rows.toArray(new TableMetadata[rows.size()]);
            }
        } catch (Exception ex) {
        }

        return results;
    }

    /**
     * Follows the same rules as readTables: an empty set or any conversion error gives null, which
     * the caller treats as a miss.
     */
    private ColumnInfo2[] readColumns(ResultSetWrapper reader, RowConverter<ColumnInfo2> toObject) {
        ColumnInfo2[] results = null;

        try {
            List<ColumnInfo2> rows = new ArrayList<ColumnInfo2>();
            while (reader.next()) {
                ColumnInfo2 result = toObject.readRow(reader);
                rows.add(result);
            }

            if (rows.size() > 0) {
                results = rows.toArray(new ColumnInfo2[rows.size()]);
            }
        } catch (Exception ex) {
        }

        return results;
    }

    /**
     * Follows the same rules as readTables for procedure rows.
     */
    private ProcedureMetadata[] readProcedures(ResultSetWrapper reader, RowConverter<ProcedureMetadata> toObject) {
        ProcedureMetadata[] results = null;

        try {
            List<ProcedureMetadata> rows = new ArrayList<ProcedureMetadata>();
            while (reader.next()) {
                ProcedureMetadata result = toObject.readRow(reader);
                rows.add(result);
            }

            if (rows.size() > 0) {
                results = rows.toArray(new ProcedureMetadata[rows.size()]);
            }
        } catch (Exception ex) {
        }

        return results;
    }

    /**
     * Follows the same rules as readTables for procedure parameter rows.
     */
    private ProcedureParameter[] readProcedureColumns(ResultSetWrapper reader,
            RowConverter<ProcedureParameter> toObject) {
        ProcedureParameter[] results = null;

        try {
            List<ProcedureParameter> rows = new ArrayList<ProcedureParameter>();
            while (reader.next()) {
                ProcedureParameter result = toObject.readRow(reader);
                rows.add(result);
            }
            if (rows.size() > 0) {
                results = rows.toArray(new ProcedureParameter[rows.size()]);
            }
        } catch (Exception ex) {
        }

        return results;
    }

    /**
     * Adds a case-insensitive equality test: the column is wrapped in LOWER and the value is
     * lowercased. This is a plain equality, so a pattern argument is compared literally. A null
     * value adds nothing.
     */
    private void appendCondition(StringBuilder sb, ColumnList2 parameters, String columnName, String value) {
        if (value != null) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }

            // Numbering from the list's current size keeps names unique across calls that share
            // the list. After two conditions, the next one gets @p3.
            int pos = parameters.size() + 1;
            sb.append("LOWER(").append(columnName).append(") = ").append("@p" + pos);
            parameters.add(new Param("p" + pos, Types.VARCHAR, value.toLowerCase()));
        }
    }

    private void appendInCondition(StringBuilder sb, ColumnList2 parameters, String columnName, String[] values) {
        if (values != null && values.length > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }

            sb.append("LOWER(").append(columnName).append(") IN ").append("( ");

            for (int i = 0; i < values.length; i++) {
                if (i != 0) {
                    sb.append(", ");
                }

                int pos = parameters.size() + 1;
                sb.append("@p" + pos);
                parameters.add(new Param("p" + pos, Types.VARCHAR, (values[i]).toLowerCase()));
            }

            sb.append(" )");
        }
    }

    /**
     * Writes all given columns into the column cache through the cache context, and returns those
     * that match the three filters. Null or empty filters match everything, and non-empty ones go
     * through StringUtils.matches against the catalog, schema and table. An empty input returns an
     * empty array without touching the cache.
     */
    private ColumnInfo2[] cacheAndFilterColumns(MetadataReader executor, ColumnRowConverter toCachedRow,
            ColumnInfo2[] columns, String schemaName, String databaseName, String pattern) throws SQLException {

        // Only the table name is case-folded here, because the statements below are generated from
        // column definitions rather than from a hand-written clause.
        String tableName = "sys_tablecolumns";
        if (this.settings.getBoolean("storesuppercaseidentifiers", false)) {
            tableName = tableName.toUpperCase();
        } else if (this.settings.getBoolean("storeslowercaseidentifiers", false)) {
            tableName = tableName.toLowerCase();
        }

        if (columns == null || columns.length == 0) {
            return new ColumnInfo2[0];
        }

        ResultColumnList results = new ResultColumnList();

        TableRef2 table = new TableRef2(tableName);

        String fromTable = null;
        try {
            ExpressionFormatter formatter = ExpressionFormatter.forDialect("Sqlite");

            // Creates the cache table in the Sqlite dialect, with one column for each converter
            // column definition carrying its type name and size.
            if (TableOps.exists(executor, table) == false) {
                ColumnList cols = new ColumnList();
                for (ColumnDef column : toCachedRow.getColumns()) {
                    ColumnMeta2 col = new ColumnMeta2();
                    col.name = column.name;
                    col.typeName = SqlTypes.nameOf(column.typeCode);
                    col.size = column.size + "";
                    cols.add(col);
                }

                CreateTableVisitor sql = new CreateTableVisitor(null);
                sql.setTable(table);
                sql.setColumns(cols);

                formatter.append((JoinVisitable) sql);
                fromTable = formatter.getText();

                QueryRequest command = null;
                ResultSetWrapper reader = null;

                try {
                    QueryStatement stmt = new QueryStatement(PushedQuery.parse(fromTable), 1);
                    command = executor.createRequest(stmt);
                    reader = executor.executeReader(command, null, 0);
                } finally {
                    if (reader != null) {
                        reader.close();
                    }

                    if (command != null) {
                        command.close();
                    }
                }
            }

            ColumnList whereColumns = new ColumnList();
            ColumnList2 parameters = new ColumnList2();

            // Parameters here are zero-based (p0, p1, …), unlike appendCondition. There is one for
            // each converter column, in converter order, and each row's values are bound to them
            // by position.
            int pos = 0;
            for (ColumnDef column : toCachedRow.getColumns()) {
                ColumnRef ref = new ColumnRef(column.name, new LiteralValue("@p" + pos));
                whereColumns.add(ref);

                Param p = new Param("p" + pos, null);
                parameters.add(p);
                pos++;
            }

            SelectByParamsVisitor select = new SelectByParamsVisitor(null);
            select.setTable(table);
            select.setConditions(whereColumns);
            formatter.append((JoinVisitable) select);
            fromTable = formatter.getText();

            for (ColumnInfo2 column : columns) {
                Vector<Object> datas = toCachedRow.toRow(column);

                // toRow must return exactly one value per converter column, in the same order.
                // Otherwise the bindings would shift, so the write is aborted instead.
                if (datas.size() != parameters.size())
                    throw ExceptionFactory.create("",
                            "Caching metadata failed. The values number [{0}] is different with parameter number [{1}].",
                            new String[] { datas.size() + "", parameters.size() + "" });

                for (int i = 0; i < datas.size(); i++) {
                    Param p = parameters.get(i);
                    p.setValue(datas.get(i));
                }

                QueryRequest command = null;
                ResultSetWrapper reader = null;

                // The reader and command are closed after every row, even when execution throws,
                // so that no handle outlives its row.
                try {
                    QueryStatement stmt = new QueryStatement(PushedQuery.parse(fromTable), 1);
                    command = executor.createRequest(stmt);
                    reader = executor.executeReader(command, parameters, 0);
                } finally {
                    if (reader != null) {
                        reader.close();
                    }

                    if (command != null) {
                        command.close();
                    }
                }

                // Filtering happens after the row is written, so every fetched column is cached
                // even when only a few are returned.
                if ((StringUtils.isNullOrEmpty(schemaName) || StringUtils.matches(schemaName, column.getCatalog()))
                        && (StringUtils.isNullOrEmpty(databaseName)
                                || StringUtils.matches(databaseName, column.getSchema()))
                        && (StringUtils.isNullOrEmpty(pattern) || StringUtils.matches(pattern, column.getTable()))) {
                    results.add(column);
                }
            }
        } catch (Exception ex) {
            // Any failure drops the table, so that the next lookup finds no table and refetches
            // instead of reading a partial cache. Columns that were already matched are still
            // returned below. Only a failed drop is logged.
            try {
                if (executor != null) {
                    TableOps.drop(executor, table);
                }
            } catch (Exception exx) {
                if (this.logWriter != null) {
                    this.logWriter.log(5, "",
                            "[ |Q-Id]\t[{2}|{3}] Dropping {0} table failed: Error:{1}.",
                            new String[] { table.getName(), StringUtils.describe(exx), "META", "Cache " }, "META",
                            "Cache ");
                }
            }
        }

        // The matched columns are returned through buildIndex.
        return results.buildIndex();
    }

    /**
     * Writes each row through the converter into the named cache table inside the cache context,
     * creating the table first if it is absent. A null or empty row array, or an empty table name,
     * writes nothing and creates no table.
     */
    private <T> void cacheRows(MetadataReader executor, String tableName, RowConverter<T> toCachedRow, Object[] rows)
            throws SQLException {
        // Folding happens before the emptiness check, so a null table name reaches neither
        // toUpperCase nor toLowerCase only when both case flags are false.
        if (this.settings.getBoolean("storesuppercaseidentifiers", false)) {
            tableName = tableName.toUpperCase();
        } else if (this.settings.getBoolean("storeslowercaseidentifiers", false)) {
            tableName = tableName.toLowerCase();
        }

        if (rows == null || rows.length == 0 || tableName == null || tableName.equals("")) {
            return;
        }

        TableRef2 table = new TableRef2(tableName);

        String fromTable = null;
        try {
            ExpressionFormatter formatter = ExpressionFormatter.forDialect("Sqlite");

            if (TableOps.exists(executor, table) == false) {
                ColumnList cols = new ColumnList();
                for (ColumnDef column : toCachedRow.getColumns()) {
                    ColumnMeta2 col = new ColumnMeta2();
                    col.name = column.name;
                    col.typeName = SqlTypes.nameOf(column.typeCode);
                    col.size = column.size + "";
                    cols.add(col);
                }

                CreateTableVisitor sql = new CreateTableVisitor(null);
                sql.setTable(table);
                sql.setColumns(cols);

                formatter.append((JoinVisitable) sql);
                fromTable = formatter.getText();

                QueryRequest command = null;
                ResultSetWrapper reader = null;

                try {
                    QueryStatement stmt = new QueryStatement(PushedQuery.parse(fromTable), 1);
                    command = executor.createRequest(stmt);
                    reader = executor.executeReader(command, null, 0);
                } finally {
                    if (reader != null) {
                        reader.close();
                    }

                    if (command != null) {
                        command.close();
                    }
                }
            }

            ColumnList whereColumns = new ColumnList();
            ColumnList2 parameters = new ColumnList2();

            int pos = 0;
            // Uses the same positional p0-based binding as cacheAndFilterColumns, so the
            // converter's toRow order must match its getColumns order.
            for (ColumnDef column : toCachedRow.getColumns()) {
                ColumnRef ref = new ColumnRef(column.name, new LiteralValue("@p" + pos));
                whereColumns.add(ref);

                Param p = new Param("p" + pos, null);
                parameters.add(p);
                pos++;
            }

            SelectByParamsVisitor select = new SelectByParamsVisitor(null);
            select.setTable(table);
            select.setConditions(whereColumns);
            formatter.append((JoinVisitable) select);
            fromTable = formatter.getText();

            for (Object row : rows) {
                // This unchecked cast relies on the caller pairing each converter with the element
                // type it converts. A mismatch fails inside the loop and leads to the drop below.
                T record = (T) row;
                Vector<Object> datas = toCachedRow.toRow(record);

                if (datas.size() != parameters.size())
                    throw ExceptionFactory.create("",
                            "Caching metadata failed. The values number [{0}] is different with parameter number [{1}].",
                            new String[] { datas.size() + "", parameters.size() + "" });

                for (int i = 0; i < datas.size(); i++) {
                    Param p = parameters.get(i);
                    p.setValue(datas.get(i));
                }

                QueryRequest command = null;
                ResultSetWrapper reader = null;

                try {
                    QueryStatement stmt = new QueryStatement(PushedQuery.parse(fromTable), 1);
                    command = executor.createRequest(stmt);
                    reader = executor.executeReader(command, parameters, 0);
                } finally {
                    if (reader != null) {
                        reader.close();
                    }

                    if (command != null) {
                        command.close();
                    }
                }
            }
        } catch (Exception ex) {
            // Dropping the table after a failure makes the next lookup miss and refill instead of
            // serving a partly written set. A failed drop is only logged.
            try {
                if (executor != null) {
                    TableOps.drop(executor, table);
                }
            } catch (Exception exx) {
                if (this.logWriter != null) {
                    this.logWriter.log(5, "",
                            "[ |Q-Id]\t[{2}|{3}] Dropping {0} table failed: Error:{1}.",
                            new String[] { table.getName(), StringUtils.describe(exx), "META", "Cache " }, "META",
                            "Cache ");
                }
            }
        }
    }
}
