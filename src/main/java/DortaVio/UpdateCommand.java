/*
 * Runs SQL UPDATE statements, with prepareUpdate choosing one of three ways that executeStatement
 * then follows. chooseMode stores 0 to run the statement unchanged, or 1 to hand the matching key
 * rows to the connection's procedure runner and finish with one UPDATE ... SELECT. It stores 2 to
 * run one parameterized UPDATE per matching row, with that row's key values as its WHERE. For 1
 * and 2 the rows come either straight from a single-key IN list or from a SELECT of the key
 * columns under the original WHERE, and executeStatement closes that row set when done. The
 * statement, target table, key table, mode, parameters and connection are inherited state that
 * these steps read and fill in order.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Executes UPDATE statements as a single statement, in bulk through a procedure runner, or row by row
class UpdateCommand extends InsertCommand
{
    /**
     * Column property name; a non-key column whose property value reads as true may appear next to
     * the keys in a WHERE that chooseMode still lets run directly.
     */
    public static String IS_VALID_IN_WHERE = "IsValidInWhere";

    /**
    Execute the update.
    @return	Rows affected by the update.
    @exception Exception Thrown by called methods.
    */
    @Override
    protected ResultSetWrapper executeStatement() throws Exception
    {
        // mode 0 runs the statement as is, 1 updates in bulk, anything else row by row
        if (mode == 0)
        {
            return super.executeQuery();
        }
        ResultSetWrapper rows = null;
        try
        {
            // Collects the rows to update before either path; in mode 1 with exactly one row,
            // executeBatch passes that row on to executeRowByRow itself.
            rows = executeBulkInsert();
            if (mode == 1)
            {
                return executeBatch(rows);
            }
            else
            {
                return executeRowByRow(rows, null);
            }
        }
        finally
        {
            // Closed on every path, including when executeBatch or executeRowByRow throws.
            if (rows != null)
                rows.close();
        }
    }

    /**
    Check to see if we can allow update on the statement.

    @exception Exception throw on error
    */
    @Override
    protected void checkUpdateAllowed()
    throws Exception
    {
        super.checkUpdateAllowed();

        if (checkProviderOperations)
        {
            // A connection that reports no support for operation 4 rejects any statement with an
            // UPDATE part before anything runs.
            boolean bTypeCompatibilityMode = connection.supportsOperation(4);
            if ((! bTypeCompatibilityMode) && (statement.getUpdate() != null))
            {
                throw ExceptionFactory.create("UpdateStatement",
                    "The provider does not allow the \"{0}\" operation.", new Object[]{"UPDATE"});
            }
        }
    }

    /*
    Prepare for an update operation.  Ensures there is a key or determines another update strategy.

    @exception Exception throws on error
    */
    @Override
    protected void prepareUpdate() throws Exception
    {
        // In direct mode nothing is prepared, and mode keeps whatever value it already had.
        if (! connection.isDirectMode())
        {
            preprocess();

            // normalizeStatement also loads keyTable and binds the statement, so the key checks
            // below can use it.
            if (normalizeStatement())
            {
                table = resolveTable();
            }

            // Runs before the mode is chosen, so its checks apply whichever mode follows.
            checkKeyDefaults(connection, statement.getUpdate(), keyTable);

            // When non-key columns are not allowed in WHERE, the statement is matched against the keys.
            if (connection.getBooleanProperty("AllowNonKeyColumnInWhereClause", true) == false)
            {
                // This branch never chooses a mode: the statement is only matched against the key
                // table, and handleNonKeyColumns runs when it matches.
                if (keyTable == null)
                {
                    keyTable = connection.getKeyTable(statement.getRoot());
                }
                JoinColumnMatcher m = new JoinColumnMatcher(keyTable, resolveTable(), true);
                if( m.matches(statement)){
                    handleNonKeyColumns(statement);
                }
                return;
            }
            mode = chooseMode(getJoinContext(), statement.getRoot());
        }
    }

    @Override
    public boolean normalizeStatement() throws Exception {

        // Loaded once and kept for later steps such as chooseMode.
        if (null == keyTable) {
            keyTable = connection.getKeyTable(statement.getRoot());
        }

        bind(statement);

        return super.normalizeStatement();
    }
    @Override
    public void bind(ParsedStatement stmt) {
        super.bind(stmt);
    }

    @Override
    protected boolean hasBatchData()
    {
        // True only for an UPDATE with a join, which chooseMode then always runs as a single
        // statement.
        return statement != null && statement.getUpdate() != null && statement.getUpdate().getJoin() != null;
    }

    @Override
    protected TableRef2 getTargetTable()
    {
        // Null unless the UPDATE has a join; otherwise the join's table.
        if (statement != null && statement.getUpdate() != null && statement.getUpdate().getJoin() != null)
        {
            return statement.getUpdate().getJoin().getTable();
        }
        return null;
    }

    @Override
    protected boolean isBulkMode()
    {
        // Bulk when the connection's batch mode is General, or when the provider lists BULK_UPDATE
        // among its bulk operations for this statement. chooseMode has already returned 2 for
        // General, so there only BULK_UPDATE leads to mode 1.
        return StringUtils.isEqual("General", connection.getSetting(ConfigKey.BatchOperationMode))
                || StringUtils.contains(connection.getBulkOperations(statement.getRoot()), "BULK_UPDATE");
    }

    @Override
    protected String buildInsertSql(ColumnList<Column> cols, ColumnInfo2[] paramTypes) throws Exception
    {
        // UPDATE target (columns) (SELECT columns FROM source)
        final ExpressionFormatter formatter = ExpressionFormatter.create();
        // The column list is the formatted set columns followed by every column type's name in
        // brackets; if the set columns format as a, b and one type is named id, the list becomes
        // a, b, [id].
        String colList = formatter.formatColumns(cols);
        StringBuilder builder = new StringBuilder(colList);
        for (final ColumnInfo2 paramType : paramTypes)
        {
            builder.append(", [").append(paramType.getName()).append("]");
        }
        colList = builder.toString();
        builder.setLength(0);

        String insertTarget = formatter.formatTable(table);

        // Produces UPDATE target (list) (SELECT list FROM temp), with the same list on both sides,
        // reading from the table TableRefCollector.getTempTable gives for the target.
        builder
            .append("UPDATE ").append(insertTarget)
            .append(" (").append(colList).append(") ")
            .append("(SELECT ").append(colList).append(" FROM ");
        builder.append(formatter.formatTable(TableRefCollector.getTempTable(table))).append(")");
        return builder.toString();
    }

    /**
     * Chooses how the update runs: 0 as a single statement, 1 in bulk, 2 row by row.
     */
    @Override
    protected int chooseMode(JoinContext joinCtx, JoinVisitable where) throws Exception
    {
        // Without a resolved table name the statement always runs unchanged.
        if ((table != null) && !StringUtils.isNullOrEmpty(table.getName()))
        {
            if (hasBatchData())
            {
                return 0;
            }

            //when forced to allow update without key
            if (connection.getBooleanSetting(ConfigKey.AllowUpdatesWithoutKey, false))
            {
                return 0;
            }

            // When the connection's evaluator reports the whole statement as complete, it runs
            // unchanged and no key analysis is needed.
            final QueryStatement testStmt = new QueryStatement(statement, this.queryOptions, null, null);
            final ClauseVisitor result = connection.getEvaluator().evaluate(testStmt);

            if (ClauseStatus.Complete == result.getStatus())
            {
                // the whole statement can be processed directly
                return 0;
            }

            ColumnList<Column> keyCols = new ColumnList<>();
            ColumnList<Column> valCols = new ColumnList<>();

            // Keys go to keyCols and non-key columns flagged IsValidInWhere go to valCols; all
            // other columns are ignored.
            for (ColumnInfo2 ci : getColumns(joinCtx))
            {
                String name = ci.getName();
                boolean validInWhere = StringUtils.toBoolean(
                    ci.getProperty(IS_VALID_IN_WHERE),
                    false);

                if (ci.isKey())
                {
                    keyCols.add(new ColumnRef(name, name));
                }
                else if (validInWhere)
                {
                    valCols.add(new ColumnRef(name, name));
                }
            }

            // A WHERE of ANDed equalities that names every key and otherwise only flagged columns
            // runs unchanged. It first passes checkKeyLookup, which throws error 405 unless the
            // WHERE references at least one listed column and every referenced one is a key.
            if (keysCovered(where.getWhere(), keyCols, valCols))
            {
                if (null == keyTable)
                {
                    keyTable = connection.getKeyTable(statement.getRoot());
                }
                checkKeyLookup(statement.getUpdate(), keyTable);
                return 0;
            }

            // general batch mode updates row by row
            if (StringUtils.isEqual("General", connection.getSetting(ConfigKey.BatchOperationMode)))
            {
                return 2;
            }

            if (isBulkMode() && allKeysSupplied(where))
            {
                // bulk update when every WHERE value is constant
                return 1;
            }
            // Everything else runs row by row.
            return 2;
        }

        return 0;
    }

    protected String buildKeyWhere(ColumnList<Column> keyCols) throws Exception {

        // The statement text is regenerated from the parsed UPDATE with its columns replaced by
        // the given list and its WHERE removed, so executeRowByRow can append one WHERE per row.
        UpdateStatement update = getParsedStatement().getUpdate();

        ExpressionFormatter treeSqlGenerator = ExpressionFormatter.create();
        treeSqlGenerator.visitUpdate(update);
        treeSqlGenerator.setColumns(keyCols);
        treeSqlGenerator.setWhere(null);

        return treeSqlGenerator.getText();
    }

    /**
     * Builds a query selecting the key columns of the rows to update.
     */
    protected String buildKeyList(ColumnList<Column> keyCols) throws Exception
    {
        // Builds a query over the key columns of the target table under the original WHERE; with
        // no WHERE every row of the table is selected. An empty key list throws before any query
        // is built.
        if (keyCols.size() == 0)
        {
            throw new Exception("This update, delete or upsert operation requires a primary key.");
        }

        Expression where = getParsedStatement().getRoot().getWhere();
        QueryBuilder ctxt = new QueryBuilder(null);
        ctxt.setColumns(keyCols);
        ctxt.setTable(table);
        if (where != null)
        {
            ctxt.setWhere(where);
        }

        ExpressionFormatter tw = ExpressionFormatter.create();
        tw.append((JoinVisitable) ctxt);
        return tw.getText();
    }

    private boolean allKeysSupplied(final JoinVisitable where)
    {
        // A null WHERE or a null column list counts as supplied; any WHERE column with a null
        // value, or with a value that is not an empty node, makes the result false.
        if (where != null)
        {
            final ColumnList<Column> whereColumns = where.getColumns();
            if (whereColumns != null)
            {
                for (final Column whereColumn : whereColumns)
                {
                    final AbstractSignatureNode whereVal = whereColumn.getValue();
                    if (whereVal == null || !whereVal.isEmptyNode())
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private ResultSetWrapper executeBulkInsert() throws Exception
    {
        // The IN-list shortcut is tried first; only when it yields nothing is the key query from
        // executeCached run with the command's parameters.
        final ResultSetWrapper batchResult = buildInListResult(statement.getRoot());
        if (batchResult != null)
        {
            return batchResult;
        }

        return runSelect(executeCached(), this.parameters);
    }

    // A single key column filtered with IN lists the rows to update directly
    private ResultSetWrapper buildInListResult(JoinVisitable query) throws Exception
    {
        // Applies only when the whole WHERE is key IN (...) over the single key column, with the
        // name matching exactly and the right side an array literal whose items are all
        // LiteralNode. For example, WHERE id IN (1, 2, 3) gives three rows {id:1}, {id:2}, {id:3}.
        ResultColumnList keyColumns = new ResultColumnList();
        ColumnInfo2[] columns = getColumns(getJoinContext());
        for (ColumnInfo2 ci : columns)
        {
            if (ci.isKey())
            {
                keyColumns.add(ci);
            }
        }
        InMemoryResultSet result = null;
        List rows = new ArrayList<>();
        Expression where = query.getWhere();
        if (where != null && where instanceof BinaryPredicate
            && ((BinaryPredicate) where).getLeft() instanceof ColumnRef
            && ((BinaryPredicate) where).getOperator() == ComparisonOperator.IN)
        {
            BinaryPredicate predicate = (BinaryPredicate) where;
            ColumnRef keyRef = (ColumnRef) predicate.getLeft();
            if (keyColumns.getColumnCount() == 1 && keyRef.getName().equals(keyColumns.getColumn(0).getName()))
            {
                AbstractSignatureNode values = predicate.getRight();
                if (values instanceof ArrayLiteral)
                {
                    AbstractSignatureNode[] items = ((ArrayLiteral) values).getValues();
                    int length = items.length;
                    for (int i = 0; i < length; i++)
                    {
                        LiteralNode item = (LiteralNode) items[i];
                        PropertyBag row = DocumentUtils.newResult();
                        row.put(keyRef.getName(), item.getValue());
                        rows.add(row);
                    }
                }
            }
        }
        // No rows, including an empty IN list, returns null so the caller falls back to the key
        // query.
        if (rows.size() > 0)
        {
            Hashtable<String, ResultColumnList> tableColumns = new Hashtable<>();
            // The in-memory result selects only the key column of a table named dummy, which
            // carries every column's info.
            tableColumns.put("dummy", new ResultColumnList(columns));
            ColumnInfo2 keyColumn = keyColumns.getColumn(0);
            JoinVisitable select = new QueryBuilder(null);
            TableRef2 table = new TableRef2("dummy");
            select.setTable(table);
            ColumnList<Column> selectCols = new ColumnList<>();
            selectCols.add(new ColumnRef(table, keyColumn.getName()));
            select.setColumns(selectCols);
            result = new InMemoryResultSet(connection, select, rows);
            result.setTableColumns(tableColumns);
        }
        return result;
    }

    private ParsedStatement executeCached() throws Exception
    {
        // Gathers every key column into a query and parses it; buildKeyList throws if there are
        // none.
        ColumnList<Column> keyCols = new ColumnList<>();
        for (ColumnInfo2 ci : getColumns(getJoinContext()))
        {
            String name = ci.getName();

            if (ci.isKey())
            {
                keyCols.add(new ColumnRef(name, name));
            }
        }

        final String sql = buildKeyList(keyCols);
        return ParsedStatement.parse(sql);
    }

    // Ensures the referenced columns of a single-table update or delete are all keys
    private static void checkKeyLookup(JoinVisitable updateStmt,
            Hashtable<String, ResultColumnList> keyTable)
    throws Exception
    {
        // Returns without checking for a null statement or key table, a joined UPDATE or DELETE,
        // or any other statement type.
        if ((updateStmt == null) || (keyTable == null))
        {
            return;
        }
        boolean hasJoin        = updateStmt instanceof UpdateStatement
                                    && ((UpdateStatement) updateStmt).getJoin() != null;
        boolean hasDeleteJoin = updateStmt instanceof DeleteStatement
                                    && ((DeleteStatement) updateStmt).getJoin() != null;
        if (hasJoin || hasDeleteJoin) {
            return;
        }
        if((updateStmt instanceof UpdateStatement) ||
                (updateStmt instanceof DeleteStatement)){
        }
        else {
            return;
        }

        String alias   = updateStmt.getAlias();
        // Key lists are stored under lowercase aliases; a null alias finds none.
        ResultColumnList keys  = (alias == null) ? null : keyTable.get(alias.toLowerCase());

        // A missing WHERE fails with error 405, even when no key list is found.
        if (null == updateStmt.getWhere())
        {
            throw ErrorFactory.create(405);
        }
        if (keys == null)
        {
            return;
        }
        // Marks each WHERE column on the key list held in keyTable, so the marks stay on that
        // shared list.
        for (Column c : ExpressionColumns.collect(updateStmt.getWhere()))
        {
            keys.setReferenced(c.getColumnName());
        }

        // Counts the referenced columns and stops at the first one that is not a key.
        int iCount = 0;
        boolean bOnlyKeys = true;
        for (int i = 0; i < keys.getColumnCount(); i++)
        {
            if (keys.isReferenced(i))
            {
                iCount++;
                if (!keys.isKey(keys.getColumnName(i)))
                {
                    bOnlyKeys = false;
                    break;
                }
            }
        }

        // Fails with error 405 when the WHERE references no listed column or references a non-key
        // one.
        if ((iCount == 0) || (bOnlyKeys == false))
        {
            throw ErrorFactory.create(405);
        }

    }

    private static void checkKeyDefaults(Connection2 conn, UpdateStatement unStmt,
                                         Hashtable<String, ResultColumnList> keyTable)
    throws Exception
    {
        // Skips a null statement, a null key table and any joined UPDATE; otherwise each set
        // column is passed to validateKeyColumn against the alias's key list, if one exists.
        if ((unStmt == null) || (keyTable == null))
        {
            return;
        }
        boolean hasJoin         = unStmt.getJoin() != null;
        if (hasJoin)
        {
            return;
        }
        String alias   = unStmt.getAlias();
        ResultColumnList keys  = keyTable.get(alias.toLowerCase());
        if (keys != null)
        {
            for (Column c : unStmt.getColumns())
            {
                validateKeyColumn(conn, c, keys);
            }
        }
    }

    private static boolean isLogicalTree(AbstractSignatureNode node, LogicalOp op)
    {
        // True when every LogicalExpr in the tree uses op; any other node is a leaf that passes,
        // so a = 1 AND (b = 2 OR c = 3) fails for And.
        if (node instanceof LogicalExpr)
        {
            LogicalExpr l = (LogicalExpr) node;
            if (l.getOperator() != op)
            {
                return false;
            }
            return isLogicalTree(l.getLeft(), op) && isLogicalTree(l.getRight(), op);
        }
        return true;
    }

    private static boolean isComparisonTree(final AbstractSignatureNode node, final ComparisonOperator op)
    {
        // Descends only through LogicalExpr nodes; each BinaryPredicate found must use op, and
        // other nodes pass.
        if (node instanceof LogicalExpr)
        {
            LogicalExpr l = (LogicalExpr) node;
            return isComparisonTree(l.getLeft(), op) && isComparisonTree(l.getRight(), op);
        }
        if (node instanceof BinaryPredicate)
        {
            return ((BinaryPredicate) node).getOperator() == op;
        }
        return true;
    }

    private boolean keysCovered(Expression expr, ColumnList<Column> keys, ColumnList<Column> validCols)
    {
        if (!isLogicalTree(expr, LogicalOp.And))
        {
            //any OR breaks this so far
            return false;
        }
        // Every comparison must be an equality.
        if (!isComparisonTree(expr, ComparisonOperator.EQUAL))
        {
            return false;
        }

        if (keys.size() == 0)
        {
            //keys are covered by definition
            return true;
        }

        // Columns are compared by lowercase name, so a column named twice counts once.
        List<Column> referencedCols = ExpressionColumns.collect(expr);
        if ((referencedCols == null) || (referencedCols.size() == 0))
        {
            return false;
        }

        Hashtable<String, Column> col2doc = new Hashtable<>();
        for (final Column refCol : referencedCols)
        {
            String name = refCol.getName();
            col2doc.put(name.toLowerCase(), refCol);
        }

        // Every key must appear in the WHERE.
        for (Column keyCol : keys)
        {
            if (!col2doc.containsKey(keyCol.getName().toLowerCase()))
            {
                return false;
            }
        }

        int validHits = 0;
        for (Column valCol : validCols)
        {
            if (col2doc.containsKey(valCol.getName().toLowerCase()))
            {
                validHits++;
            }
        }
        // Take keys {id} and flagged {ver}: id = 1 AND ver = 2 gives 1 + 1 matching 2 distinct
        // names and passes, while id = 1 AND name = 'x' gives 1 + 0 against 2 and fails.
        int validColSize = col2doc.size();
        // ensure all of the key cols and valid cols are used
        return (keys.size() + validHits) == validColSize;
    }

    private ColumnInfo2[] filterColumns(ColumnList<Column> fields, ColumnInfo2[] valueCols)
        throws Exception
    {
        // Keeps non-key columns whose names match a field ignoring case, in valueCols order, then
        // appends every key column; with null fields only keys remain. For valueCols [id(key),
        // name, age] and fields [AGE] the result is [age, id].
        ArrayList<ColumnInfo2> filteredCols = new ArrayList<>();
        ArrayList<ColumnInfo2> keyCols = new ArrayList<>();

        for (final ColumnInfo2 valueCol : valueCols)
        {
            if (valueCol.isKey())
            {
                keyCols.add(valueCol);
                continue;
            }

            if (fields != null)
            {
                boolean isFound = false;
                for (final Column field : fields) {
                    if (field.getName().equalsIgnoreCase(valueCol.getName())) 
                    {
                        isFound = true;
                        break;
                    }
                }
                if (isFound)
                {
                    filteredCols.add(valueCol);
                }
            }
        }
        filteredCols.addAll(keyCols);
        return filteredCols.toArray(new ColumnInfo2[filteredCols.size()]);
    }

    private void collectColumnValues(final ColumnList<Column> cols,
        final ColumnInfo2[] colTypes,
        final HashMap map, final Vector values) throws Exception
    {
        // Indexes run in one sequence: set columns first under lowercase names, each with its
        // formatted constant or NULL as a value, then the row columns under their names as given,
        // with no value yet. With set columns a, b and row column id, a is 0, b is 1 and id is 2,
        // the slot each row's value later fills when appended.
        int index = 0;
        if (cols != null)
        {
            final ValueConverter valConv = connection.getInputConverter();
            for (final Column col : cols)
            {
                Range constant = col.getConstant();
                String strVal = (constant == null)
                                ? "NULL"
                                : valConv.format(constant.getValue());
                map.put(col.getName().toLowerCase(), index++);
                values.add(strVal);
            }
        }
        if (colTypes != null)
        {
            for (final ColumnInfo2 ci : colTypes)
            {
                map.put(ci.getName(), index++);
            }
        }
    }

    /**
     * Removes the columns whose names appear among the given result columns.
     *
     * @param unStatement   the columns set by the update
     * @param columnInfo    the result columns
     *
     * @return the remaining columns, or null if none remain
     */
    private ColumnList<Column> excludeKeyColumns(ColumnList<Column> unStatement, ColumnInfo2[] columnInfo)
    {
        if (unStatement == null)
        {
            return null;
        }

        // Names match ignoring case: set columns [id, name] with result columns [ID] leave [name].
        ColumnList<Column> nonKeySet = new ColumnList<>();

        for (final Column column : unStatement)
        {
            String columnName = column.getName();
            boolean keyChanged = false;
            for (final ColumnInfo2 ci : columnInfo)
            {
                keyChanged = columnName.equalsIgnoreCase(ci.getName());
                if (keyChanged)
                {
                    break;
                }
            }
            if (!keyChanged)
            {
                nonKeySet.add(column);
            }
        }
        return nonKeySet.size() == 0
                       ? null
                       : nonKeySet;
    }
    private ResultSetWrapper executeBatch(ResultSetWrapper weReadData) throws Exception
    {
        // The runner is released and closed in the finally block on every path.
        final ProcedureRunner runner = connection.getProcedureRunner();
        try
        {
            ColumnInfo2[] columnTypes = weReadData.getColumnInfo();
            ColumnList<Column> cols = null;
            // With AllowUpdateKeys all set columns are kept; otherwise those named among the row
            // columns are dropped, and excludeKeyColumns returns null when none remain.
            if (connection.getBooleanSetting(ConfigKey.AllowUpdateKeys, false))
            {
                cols = getParsedStatement().getRoot().getColumns();
            }
            else
            {
                cols = excludeKeyColumns(getParsedStatement().getRoot().getColumns(), columnTypes);
            }
            // The table's column list is cut down to the kept set columns plus keys before the
            // runner is prepared with it.
            ColumnInfo2[] colTypes = connection.listColumns(table.getCatalog(), table.getSchema(),
                                            table.getName());
            colTypes = filterColumns(cols, colTypes);
            ExpressionFormatter.create();
            runner.prepare(table, colTypes);
            final ValueConverter valConv = connection.getInputConverter();
            final HashMap lookup = new HashMap();
            final Vector values = new Vector();
            // lookup and values hold the index map and the constant values shared by every row.
            collectColumnValues(cols, columnTypes, lookup, values);
            List<Object> sourceFieldVals = new ArrayList<>();
            int totalRows = 0;
            while (weReadData.next())
            {
                sourceFieldVals.clear();
                PropertyBag externalData = DocumentUtils.newResult();
                externalData.setBatchRow(true);
                // Each row gets a copy of the constant values followed by its own formatted
                // values, matching the indexes from collectColumnValues.
                Vector rowVals = (Vector) values.clone();
                for (int i = 0; i < weReadData.getColumnCount(); i++)
                {
                    Object sqlVal = weReadData.getValue(i);
                    // Raw values are kept so that, after the loop, sourceFieldVals holds the last
                    // row read.
                    sourceFieldVals.add(sqlVal);
                    String cosmosVal = valConv.format(sqlVal);
                    rowVals.add(cosmosVal);
                }
                externalData.setIndex(lookup);
                externalData.setValues(rowVals);
                runner.addRow(table, externalData);
                totalRows++;
            }
            // No rows gives an update count of 0 without running anything.
            if (totalRows == 0)
            {
                return (new EmptyResultBuilder(connection, null)).setCount(0).build();
            }
            // A single row goes through executeRowByRow instead; its raw values are passed along
            // because the row set has already been read to the end.
            if (totalRows == 1)
            {
                runner.release(table);
                return executeRowByRow(weReadData, sourceFieldVals);
            }
            // Two or more rows end in one UPDATE ... SELECT, run after finishTransaction.
            String stmt = buildInsertSql(cols, columnTypes);
            finishTransaction();
            return runSelect(ParsedStatement.parse(stmt), null);
        }
        finally
        {
            runner.release(table);
            runner.close();
        }
    }

    private ResultSetWrapper executeRowByRow(ResultSetWrapper weReadData, List<Object>  oneSpecialValue) throws Exception
    {
        ColumnInfo2[] columnTypes = weReadData.getColumnInfo();
        ColumnList<Column> cols = null;
        if (connection.getBooleanSetting(ConfigKey.AllowUpdateKeys, false))
        {
            cols = statement.getRoot().getColumns();
        }
        else
        {
            cols = excludeKeyColumns(getParsedStatement().getRoot().getColumns(), columnTypes);
        }
        // Built once; each row appends its own WHERE.
        String stmt = buildKeyWhere(cols);
        int totalRows = 0;
        ColumnList2 baseParams = this.parameters;
        List<Object[]> rows = new ArrayList<>();
        // A row handed over by executeBatch is processed first, then any rows still unread.
        if (oneSpecialValue != null && oneSpecialValue.size() > 0)
        {
            rows.add(oneSpecialValue.toArray());
        }
        while (weReadData.next())
        {
            Object[] rawValues = new Object[columnTypes.length];
            for (int i = 0; i < columnTypes.length; i++)
            {
                rawValues[i] = weReadData.getValue(i);
            }
            rows.add(rawValues);
        }
        for (int i = 0; i < rows.size(); i++)
        {
            StringBuilder update = new StringBuilder(stmt).append(" WHERE ");
            ColumnList2 rowParams = new ColumnList2();
            // Parameter numbers for row values continue after the command's own: with two base
            // parameters a row's first value is @3, and numbering restarts for each row.
            int offset = baseParams.size() + 1;
            for (final Param whereParam : baseParams.params())
            {
                rowParams.add(whereParam);
            }
            Object[] vals = rows.get(i);
            for (int j = 0; j < weReadData.getColumnCount(); j++)
            {
                Object rawVal = vals[j];
                if (j > 0)
                {
                    update.append(" AND ");
                }
                // Qualifies the column with its table alias when it has one, escaping both names
                // for brackets.
                if (!StringUtils.isNullOrEmpty(columnTypes[j].getTableAlias()))
                {
                    update.append("[").append(IdentifierEscaper.escape(columnTypes[j].getTableAlias(), "[",
                                                                  "]")).append("].");
                }
                update.append("[").append(IdentifierEscaper.escape(columnTypes[j].getName(), "[", "]")).append("]");
                // A null value is matched with IS NULL and uses no parameter number; for example,
                // values 5 and null give [id]=@3 AND [code] IS NULL.
                if (rawVal == null)
                {
                    update.append(" IS NULL");
                }
                else
                {
                    String paramName = Integer.valueOf(offset++).toString();
                    rowParams.add(new Param(paramName, columnTypes[j].getDataType(), rawVal));
                    update.append("=").append('@' + paramName);
                }
            }
            String updateStmt = update.toString();
            ResultSetWrapper updateWrapper = null;
            try
            {
                updateWrapper = runSelect(ParsedStatement.parse(updateStmt), rowParams);
                // Update counts are summed across rows and returned as a count-only result; each
                // row's result is closed even if the run throws.
                totalRows += updateWrapper.getUpdateCount();
            }
            finally
            {
                if (updateWrapper != null)
                {
                    updateWrapper.close();
                }
            }
        }
        return (new EmptyResultBuilder(connection, null)).setCount(totalRows).build();
    }

}
