/*
 * Runs SELECT statements whose FROM clause carries table bindings. It rewrites the command, runs
 * the rewritten query through the base context, then joins each base row with rows produced by
 * table-valued functions. A binding pass maps every select-list column to a function binding, to a
 * position in the rewritten projection, or to nothing. One TableFunction is built per binding in
 * chain order, plus one ValueProvider per output column, and RowCursor combines them. executeQuery
 * materialises the cursor into a payload, while executeReader returns it still open; statements
 * without a binding go straight to the base class.
 */
package DortaVio;

import java.util.ArrayList;

/**
 * Implements planning for queries that use the CROSS APPLY clause,
 * which brings table-valued functions into the execution tree.
 */
public class CrossApplyPlanner extends BaseMetadataContext {

    public static final String CROSS_APPLY_TAG = "__ca__";

    /**
     * Holds a single column binding used during row iteration.
     *
     * <ul>
     * <li>For a real data column: {@code table == null, index >= 0}</li>
     * <li>For a column produced by a table-valued function: {@code table != null, index == -1}</li>
     * <li>For an unmapped column: {@code table == null, index == -1}</li>
     * </ul>
     */
    private static class ApplyColumn {
        private final int index;
        private final TableBinding table;
        private final Column column;

        public ApplyColumn(Column column, int index, TableBinding table) {
            this.column = column;
            this.index = index;
            this.table = table;
        }

        /** Column index in the base result set (-1 if not a data column). */
        public int getIndex() { return index; }

        /** Original column expression from the SELECT list. */
        public Column getColumn() { return column; }

        /** Binding of the table-valued function (null if not applicable). */
        public TableBinding getTable() { return table; }

        /** Whether this column is produced by a table-valued function. */
        public boolean hasTable() { return table != null; }

        /** Returns true if this column maps neither to the base result set nor to a table-valued function. */
        public boolean isPassThrough() {
            return table == null && index < 0;
        }
    }

    /**
     * The connection is also cast to DateRangeContext when readers are built, so the connection
     * passed in must implement that type or a ClassCastException follows.
     */
    private DbConnection context;

    public CrossApplyPlanner(DbConnection ctx, MetadataReader reader) {
        super(ctx, new FunctionScanner(ctx, new ExecutionModel(ctx, reader)));
        this.context = ctx;
    }

    @Override
    public QueryResult executeQuery(QueryRequest request) throws Exception {
        ParsedStatement statement = request.getCommand().getStatement();

        if (hasSelectTable(statement) == true) {
            int[] parm = new int[1];
            // rewriteCrossApply reports a position through parm[0]. That number becomes the code
            // of the first table function, and each following binding gets the next number.
            CommandRequest preq = SqlNames.rewriteCrossApply(request.getCommand(), parm);
            ApplyColumn[] apply = buildColumnBindings(statement, preq);

            // The rewritten query is executed and its payload is reopened as a reader, while the
            // original statement, not the rewritten one, drives the bindings and function
            // creation.
            QueryResult res = super.executeQuery(createRequest(preq));
            EmptyResultBuilder builder = new EmptyResultBuilder((DateRangeContext) context, null);
            ResultSetWrapper reader = builder.withData(res.payload, null).createReader();

            TableFunction[] jsonArray = createTableFunctions(statement, parm[0], reader);
            ValueProvider[] reader0 = createColumnReaders(apply, jsonArray, reader);
            RowCursor jsonReader = new RowCursor(reader, (DateRangeContext) context, reader0, jsonArray);

            return new QueryResult(MetadataUtil.toPayload(jsonReader.materialize()), null);
        }

        return super.executeQuery(request);
    }

    @Override
	public ResultSetWrapper executeReader(QueryRequest request, ColumnList2 col, int count) throws Exception {
        ParsedStatement statement = request.getCommand().getStatement();

        if (hasSelectTable(statement) == true) {
            int[] parm = new int[1];
            CommandRequest preq = SqlNames.rewriteCrossApply(request.getCommand(), parm);
            ApplyColumn[] apply = buildColumnBindings(statement, preq);

            // The rewritten statement replaces the one on the caller's request, so the request
            // stays altered after this call; the original is kept in the local variable statement.
            request.getCommand().setStatement(preq.getStatement());
            ResultSetWrapper reader = super.executeReader(request, col, count);
            // If building the functions or readers fails, the open base reader is closed before
            // the exception is rethrown, because no RowCursor will own it. Close errors are
            // ignored so that the first failure is the one reported.
            try {
                TableFunction[] jsonArray = createTableFunctions(statement, parm[0], reader);
                ValueProvider[] reader0 = createColumnReaders(apply, jsonArray, reader);
                return new RowCursor(reader, (DateRangeContext) context, reader0, jsonArray);
            } catch (Exception ex) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        // ignore;
                    }
                }

                throw ex;
            }
        }

        return super.executeReader(request, col, count);
    }

    // Maps each column in the query's select list either to a table-valued function
    // or to the matching column of the rewritten command's select list.
    private ApplyColumn[] buildColumnBindings(ParsedStatement statement, CommandRequest preq) {
        TableBinding table = statement.getSelect().getFrom().getTableBinding();
        ColumnList orig = statement.getSelect().getColumns();
        ColumnList projection = preq.getStatement().getSelect().getColumns();
        ApplyColumn[] column = new ApplyColumn[orig.size()];

        for (int i = 0; i < orig.size(); i++) {
            Column c = (Column) orig.get(i);
            TableBinding t;
            // A ColumnRef claimed by a table binding reads from that function. Otherwise the first
            // projection column whose name matches, ignoring case, supplies the index; for
            // example, "Name" matching "NAME" at position 2 gives index 2. With no match, the
            // column becomes pass-through.
            if (c instanceof ColumnRef && (t = findMatchingTableSymbol(c, table)) != null) {
                column[i] = new ApplyColumn(c, -1, t);
            }
            else {
                for (int n = 0; n < projection.size(); n++) {
                    Column select = (Column) projection.get(n);
                    if (StringUtils.equalsIgnoreCase(c.getName(), select.getName())) {
                        column[i] = new ApplyColumn(c, n, null);
                        break;
                    }
                }

                if (column[i] == null) column[i] = new ApplyColumn(c, -1, null);
            }
        }

        return column;
    }

    private TableBinding findMatchingTableSymbol(Column column, TableBinding binding) {
        TableName tname = column.getTable();

        // A table qualifier with more than one part never matches a binding. An absent or simple
        // qualifier is tested against each binding in the chain, and the first match wins.
        if (tname != null && (tname.isSimple()) == false) return null;

        TableBinding matching = binding;
        for (; matching != null; matching = matching.next()) {
            if (matching.contains(column, false)) return matching;
        }

        return null;
    }

    private TableBinding getSelectTable(ParsedStatement statement) throws Exception {
        // A parse error stored on the statement is thrown here, so both execute paths fail before
        // any rewrite; non-SELECT statements return null.
        if (statement.error != null) throw statement.error;
        if (statement.getType() != StatementType.SELECT) return null;

        SelectResult select = statement.getSelect();
        FromResult from = select.getFrom();
        return from.getTableBinding();
    }

    /** Whether the statement is a SELECT with a table-valued function binding. */
    private boolean hasSelectTable(ParsedStatement statement) throws Exception {
        TableBinding table = getSelectTable(statement);
        boolean has = (table != null);

        return has;
    }

    private TableFunction[] createTableFunctions(ParsedStatement statement, int position, ResultSetWrapper reader) throws Exception {
        SelectResult select = statement.getSelect();
        FromResult from = select.getFrom();
        TableBinding table = from.getTableBinding();
        ArrayList<TableFunction> tables = new ArrayList<TableFunction>();
        int code = position;

        while (table != null) {
            String function = SqlNames.functionName(table);

            // Each binding needs at least one WITH column, and DELIMITEDTABLE exactly one.
            // Function names are compared ignoring case, and any other name aborts the whole
            // planning.
            if (table.getColumnDefinitions().size() == 0) 
                throw SqlErrors.create("SqlException", "Table-valued function requires '{0}' at least 1 column definition in the WITH clause.", new Object[] { function });

            if (StringUtils.equalsIgnoreCase("JSONTABLE", function)) {
                tables.add(new AccessResultCursor(reader, code, table));
            }
            else if (StringUtils.equalsIgnoreCase("XMLTABLE", function)) {
                tables.add(new XmlTableFunction(reader, code, table));
            }
            else if (StringUtils.equalsIgnoreCase("CSVTABLE", function)) {
                tables.add(new ResultSetIterator(reader, code, table));
            }
            else if (StringUtils.equalsIgnoreCase("DELIMITEDTABLE", function)) {
                if (table.getColumnDefinitions().size() > 1)
                    throw SqlErrors.create("SqlException", "DELIMITEDTABLE expression only supports a single column definition.", new Object[0]);
                tables.add(new DelimitedTableFunction(reader, code, table));
            }
            else {
                throw SqlErrors.create("SqlException", "CROSS APPLY clause is followed by unsupported table-valued function '{0}'.", new Object[] { function });
            }

            table = table.next();
            code++;
        }

        return tables.toArray(new TableFunction[0]);
    }

    private ValueProvider[] createColumnReaders(ApplyColumn[] columnArray, TableFunction[] fx, ResultSetWrapper reader) throws Exception {
        ColumnInfo2[] column0 = reader.getColumns();
        ValueProvider[] reader0 = new ValueProvider[columnArray.length];
        for (int i = 0; i < reader0.length; i++) {
            Column cx = columnArray[i].getColumn();
            // Pass-through columns get a NullColumnReader. Function columns look up their
            // definition by source name and their TableFunction by binding. The rest adapt the
            // base reader column at the stored index, and i is the output position in every case.
            if (columnArray[i].isPassThrough() == true) {
                reader0[i] = new NullColumnReader(cx);
            } else if (columnArray[i].hasTable() == true) {
                TableBinding binding = columnArray[i].getTable();
                ColumnMeta2 column = binding.findColumn(cx.getSourceName());
                TableFunction c = findFunctionFor(fx, binding);
                reader0[i] = new TableFunctionColumn(i, c, column, cx.getName());
            } else {
                reader0[i] = new ConstantSourceAdapter(column0[columnArray[i].getIndex()], i);
            }
        }

        return reader0;
    }

    private TableFunction findFunctionFor(TableFunction[] array, TableBinding binding) {
        for (TableFunction f : array) {
            if (f.belongsTo(binding)) return f;
        }

        return null;
    }

}
