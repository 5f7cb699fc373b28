/*
 * Base for builders that turn a clause and a result sink into a DataReader. The constructor fixes
 * the relation, sink, converter and column metadata, and builds default metadata from the clause
 * when none is supplied. Catalog, schema, logger and option are set afterwards through setters,
 * and subclasses read these protected fields inside build().
 */
package DortaVio;

import java.sql.Types;

abstract class AbstractResultBuilder {
    protected static final ClockProvider clock;

    static {
        clock = ClockProvider.getInstance();
    }

    protected final Clause relation;
    protected final ResultSink sink;
    protected final ColumnMeta[] columns;
    protected final ValueConverter converter;
    protected String catalogName;
    protected String schemaName;
    protected EventLogger logger;
    protected String option;

    protected AbstractResultBuilder(Clause table, ResultSink sink, ColumnMeta[] columns) {
        this.converter = ValueConverter.DEFAULT;
        this.relation = table;
        this.sink = sink;
        // A null array and an empty array both take the fallback, so passing new ColumnMeta[0]
        // behaves like passing null.
        if (columns == null || columns.length == 0) {
            this.columns = this.buildColumns(table.getColumns(), table.getTable());
        } else {
            this.columns = columns;
        }
    }

    private ColumnMeta[] buildColumns(ColumnList<Column> list, TableRef2 tablename) {
        ColumnMeta[] columns = new ColumnMeta[list.size()];

        Column column;
        for(int i = 0; i < list.size(); ++i) {
            column = list.get(i);
            // Each column gets the table's catalog, schema and name, type VARCHAR with size 2000,
            // and its position as index. A three-column clause yields indexes 0, 1 and 2.
            columns[i] = new ColumnMeta(i, tablename.getCatalog(), tablename.getSchema(), tablename.getName(), null, column.getName(), column.getAlias(), Types.VARCHAR, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
        }

        return columns;
    }

    public void setCatalog(String catalog) {
        this.catalogName = catalog;
    }

    public void setSchema(String schema) {
        this.schemaName = schema;
    }

    public void setLogger(EventLogger logger) {
        this.logger = logger;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public abstract DataReader build() throws Exception;


}
