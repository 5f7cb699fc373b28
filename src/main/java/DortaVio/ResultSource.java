package DortaVio;

/**
 * A row source with column and row counts, and field access by column index. Read failures are
 * reported as SqlException.
 */
public interface ResultSource {
	public Command getRowSource();
	public int getColumnCount();
	public int getRowCount();
	
	public void setRowFields(ResultRow data, ResultRow context, int row) throws SqlException;
	public void setField(ResultRow data, int column) throws SqlException;
	/**
	 * Gets a field of the current row.
	 * 
	 * @param context
	 *            The property bag with values.
	 * @param column
	 *            The column to return.
	 * @return The field value.
	 * @throws SqlException
	 *             If the field could not be read.
	 */
	public String getField(ResultRow context, int column) throws SqlException;

	/**
	 * Whether the source is open
	 * 
	 * @return True if the source is open; otherwise false.
	 */
	public boolean isOpen();

	/**
	 * Indicates that there are no more rows.
	 * 
	 * @return True if there are no more rows; otherwise false.
	 */
	public boolean isEof();
	/**
	 * Whether a row matches.
	 * 
	 * @param context the context.
	 * @return True if the row matches.
	 * @throws SqlException On failure.
	 */
	public boolean matches(ResultRow context) throws SqlException;
}
