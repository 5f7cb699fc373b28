package DortaVio;

/**
 * How a column of a table is implemented by its data source: its metadata.
 */
public interface ColumnImplementation {

	/** The metadata of the column. */
	ColumnInfo2 getColumnInfo();
}
