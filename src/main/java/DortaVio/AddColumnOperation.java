package DortaVio;

/**
 * The ADD COLUMN operation of an ALTER TABLE statement: one column definition after another.
 */
public class AddColumnOperation {
	private final ColumnList<ColumnMeta2> columns;
	private final boolean ifNotExists;
	private final boolean first;

	/**
	 * @param columns the columns to add
	 * @param ifNotExists whether IF NOT EXISTS is written
	 * @param first whether the columns are placed first (FIRST)
	 */
	public AddColumnOperation(ColumnList<ColumnMeta2> columns, boolean ifNotExists, boolean first) {
		this.columns = columns;
		this.ifNotExists = ifNotExists;
		this.first = first;
	}

	public ColumnList<ColumnMeta2> getColumns() {
		return columns;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ColumnMeta2 column : columns) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("ADD COLUMN ");
			if (ifNotExists) {
				sb.append("IF NOT EXISTS ");
			}
			sb.append(CreateTableStatement.columnSql(column));
			if (first) {
				sb.append(" FIRST");
			}
		}
		return sb.toString();
	}
}
