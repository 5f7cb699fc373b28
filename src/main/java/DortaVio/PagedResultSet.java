/*
 * Buffers rows that a pager command delivers through handleRow until a page of PageSize rows (100
 * by default) has arrived. It then writes column metadata, derived once from the buffered rows,
 * and sends every later row straight to the context's output row. execute must run first, because
 * it sets the context, table name, buffer and counters that handleRow and the private emit helpers
 * share.
 */
package DortaVio;

import java.util.ArrayList;

/**
 * This class implements paging through result sets.
 *
 */
public abstract class PagedResultSet implements Command, Operation {
    private ArrayList<PropertyBag> rows;
    private int pageSize;
    private int rowCount;
    private QueryContext2 context;
    private boolean flushed;
    private String tableName;

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(QueryContext2 request) throws SqlException {
        ParsedStatement query = (ParsedStatement) request.getAttribute("query");
        Connection2 connection = (Connection2) request.getAttribute("connection");
        // The table name comes from the parsed statement when a query attribute is present,
        // otherwise from the TableName request value.
        tableName = (query == null) ? request.getString("TableName") : query.getStatement()
            .getTableName();

        flushed = false;
        this.context = request;
        rows = new ArrayList<PropertyBag>();
        pageSize = connection.getIntProperty("PageSize", 100);

        // When rows@next is set, rowCount starts above pageSize, so every handleRow call flushes
        // and emits at once; the buffer stays empty, buildColumns finds no keys, and no trailing
        // flush is needed.
        if (!StringUtils.isEmpty(request.getString("rows@next"))) {
            rowCount = pageSize + 1;
            request.execute(createPager(), request.getProperties(), this);
        }
        else {
            rowCount = 0;
            request.execute(createPager(), request.getProperties(), this);
            // Emits whatever is still buffered, which covers results shorter than a page and
            // writes their metadata.
            flushPending();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getInfo() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleRow(PropertyBag criteria) throws SqlException {
        // With pageSize 100, rows 1 to 100 are buffered; row 101 sees rowCount 100, flushes the
        // buffered rows, and is then emitted directly, as is every row after it.
        if (rowCount >= pageSize) {
            flushPending();
            emitRow(criteria);
        }
        else {
            rows.add(criteria);
        }

        rowCount++;
    }

    /**
     * Create the command to fetch a page of data
     *
     * @return
     */
    public abstract Command createPager();

    /**
     * Add column metadata if necessary
     *
     * @throws SqlException
     */
    private void buildColumns() throws SqlException {
        if (!flushed) {
            ColumnOptions columns = new ColumnOptions();

            for (PropertyBag criteria : rows) {
                for (String key : criteria.keys()) {
                    columns.put(key, criteria.get(key));
                }
            }

            int index = 0;

            for (String key : columns.keys()) {
                // rows@next is a paging marker, not a column, so it is skipped without using up an
                // index.
                if (!StringUtils.equalsIgnoreCase(key, "rows@next")) {
                    JdbcUtils.writeColumnMetadata(context, new ColumnInfo2(
                            index++, tableName, tableName, key, key,
                            SqlTypes.fromValue(
                                columns.getValue(key)
                            ),
                            columns.getSize(key)
                        )
                    );
                }
            }
        }

        // Set even when the buffer was empty, so metadata is written at most once per execute.
        flushed = true;
    }

    /**
     * Make sure all currently pending data is emitted to the row writer.
     *
     * @throws SqlException
     */
    private void flushPending() throws SqlException {
        buildColumns();
        emitRows();
    }

    /**
     * Write all currently pending rows out to the row writer.
     *
     * @throws SqlException
     */
    private void emitRows() throws SqlException {
        for (PropertyBag row : rows) {
            emitRow(row);
        }

        rows.clear();
    }

    /**
     * Write a single row out to the row writer.
     *
     * @param row
     * @throws SqlException
     */
    private void emitRow(PropertyBag row) throws SqlException {
        context.getOutputRow().setKey((String) null);
        context.getOutputRow().setFlag(true);
        context.getOutputRow().setColumnIndex(row.getParams());
        context.getOutputRow().setValues(row.getValues());
        context.flushRow();
    }
}
