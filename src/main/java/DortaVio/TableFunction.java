package DortaVio;

/**
 * A table-valued function of a CROSS APPLY: it produces rows from a value
 * of the outer row, one at a time.
 */
public interface TableFunction {

	/** Moves back to the start (or only clears the current row). */
	void resetCursor(boolean goToStart) throws Exception;

	/** True when a row precedes the current one. */
	boolean hasPrevious() throws Exception;

	/** Moves to the next row; false when there is none. */
	boolean hasNext() throws Exception;

	/** The value of a column of the current row. */
	String getColumnValue(String name) throws Exception;

	/** The metadata of a column the function produces. */
	ColumnMeta2 getColumnInfo(Column column);

	/** True when the function produces the rows of the given binding. */
	boolean belongsTo(TableBinding binding);
}
