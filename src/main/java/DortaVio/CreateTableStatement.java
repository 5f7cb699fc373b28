package DortaVio;

/**
 * A CREATE TABLE statement built from column definitions; its text is the engine's SQL, which
 * {@link ExpressionFormatter} writes in the dialect of a cache database.
 */
public class CreateTableStatement {
	private final DialectSupport dialect;
	private TableRef2 table;
	private ColumnList<ColumnMeta2> columns = new ColumnList<ColumnMeta2>();

	public CreateTableStatement(DialectSupport dialect) {
		this.dialect = dialect;
	}

	public DialectSupport getDialect() {
		return dialect;
	}

	public TableRef2 getTable() {
		return table;
	}

	public void setTable(TableRef2 table) {
		this.table = table;
	}

	public ColumnList<ColumnMeta2> getColumns() {
		return columns;
	}

	public void setColumns(ColumnList<ColumnMeta2> columns) {
		this.columns = columns;
	}

	/** Writes a table name: [catalog].[schema].[name]. */
	static String tableSql(TableName table) {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(table.getCatalog())) {
			sb.append(IdentifierQuoter.DEFAULT.quote(table.getCatalog())).append('.');
		}
		if (!StringUtils.isNullOrEmpty(table.getSchema())) {
			sb.append(IdentifierQuoter.DEFAULT.quote(table.getSchema())).append('.');
		}
		return sb.append(IdentifierQuoter.DEFAULT.quote(table.getName())).toString();
	}

	/** Writes a column definition: [name] TYPE(length or precision[, scale]) [NOT NULL]. */
	static String columnSql(ColumnMeta2 column) {
		StringBuilder sb = new StringBuilder();
		sb.append(IdentifierQuoter.DEFAULT.quote(column.name == null ? column.columnName : column.name));
		if (column.typeName != null) {
			sb.append(' ').append(column.typeName);
			String first = column.length != null ? column.length : column.size != null ? column.size : column.precision;
			if (!StringUtils.isNullOrEmpty(first)) {
				sb.append('(').append(first);
				if (!StringUtils.isNullOrEmpty(column.scale) && column.length == null) {
					sb.append(", ").append(column.scale);
				}
				sb.append(')');
			}
		}
		if (!column.nullable) {
			sb.append(" NOT NULL");
		}
		return sb.toString();
	}

	/** CREATE TABLE with the included columns, and PRIMARY KEY with those of the key. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableSql(table)).append(" (");
		boolean first = true;
		for (ColumnMeta2 column : columns) {
			if (!column.included) {
				continue;
			}
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(columnSql(column));
		}
		StringBuilder keys = new StringBuilder();
		for (ColumnMeta2 column : columns) {
			if (column.included && column.primaryKey) {
				keys.append(keys.length() > 0 ? ", " : "")
						.append(IdentifierQuoter.DEFAULT.quote(column.name == null ? column.columnName : column.name));
			}
		}
		if (keys.length() > 0) {
			sb.append(", PRIMARY KEY (").append(keys).append(')');
		}
		return sb.append(')').toString();
	}
}
