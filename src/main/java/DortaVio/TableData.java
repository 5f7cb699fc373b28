package DortaVio;

/**
 * A source of rows that a table reference reads: it knows its columns.
 */
public interface TableData {

	/** The columns the source gives. */
	ColumnList<Column> getSourceColumns();
}
