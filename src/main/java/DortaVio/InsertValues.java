package DortaVio;

/**
 * The rows of an INSERT: its columns, and either rows of values or the
 * query that gives them.
 */
public interface InsertValues {

	ColumnList<Column> getColumns();

	/** The rows of values (each an array of value expressions). */
	ColumnList getRows();

	/** The query that gives the rows (INSERT ... SELECT), or null. */
	JoinVisitable getBatchSource();
}
