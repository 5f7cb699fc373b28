package DortaVio;

/**
 * Finds the columns of a table of a query.
 */
public final class TableResolver {

	private TableResolver() {
	}

	/** The columns of the table, located by name. */
	public static ColumnLocator lookup(DbConnection connection, String tableName) throws Exception {
		if (!(connection instanceof Connection2))
			return new ColumnLocator();
		ColumnInfo2[] columns = ((Connection2) connection).getExecutor().getColumns(null, null, tableName);
		return columns == null ? new ColumnLocator() : new ColumnLocator(columns);
	}
}
