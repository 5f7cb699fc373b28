package DortaVio;

/**
 * Builds a subquery expression: SELECT items FROM table.
 */
public class SelectBuilder {

	private final ColumnList<Column> columns = new ColumnList<Column>();
	private TableRef2 table;

	public SelectBuilder() {
	}

	/** Adds a select item (an expression that is no column gets wrapped). */
	public SelectBuilder select(AbstractSignatureNode item) {
		columns.add(item instanceof Column ? (Column) item : new SqlParameter(item));
		return this;
	}

	public SelectBuilder from(TableRef2 table) {
		this.table = table;
		return this;
	}

	/** The subquery as an expression. */
	public AbstractSignatureNode build() {
		QueryBuilder query = new QueryBuilder(new EmptySource());
		query.setTable(table);
		query.setColumns(columns);
		return new RowExpression(query);
	}
}
