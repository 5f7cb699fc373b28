package DortaVio;

/**
 * The DROP COLUMN operation of an ALTER TABLE statement.
 */
public class DropColumnOperation {
	private final ColumnList<ColumnMeta2> columns;
	private final boolean ifExists;

	/**
	 * @param columns the columns to drop (by name)
	 * @param ifExists whether IF EXISTS is written
	 */
	public DropColumnOperation(ColumnList<ColumnMeta2> columns, boolean ifExists) {
		this.columns = columns;
		this.ifExists = ifExists;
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
			sb.append("DROP COLUMN ");
			if (ifExists) {
				sb.append("IF EXISTS ");
			}
			sb.append(IdentifierQuoter.DEFAULT.quote(column.name == null ? column.columnName : column.name));
		}
		return sb.toString();
	}
}
