package DortaVio;

/**
 * Row-by-row access to tabular values as strings.
 */
public interface BatchCursor
{

	/**
	 * Obtains the column names.
	 */
	String[] columnNames();

	/**
	 * Obtains the number of columns.
	 */
	int columnCount();

	/**
	 * Obtains the number of rows.
	 */
	int rowCount();

	/**
	 * Obtains the value for the cell at the given row/column position.
	 * 
	 * @param rowNum   the row number
	 * @param colIndex the column index
	 * @return the string representation of the value
	 * @throws SqlException if the value could not be read
	 */
	String cellValue(int rowNum, int colIndex) throws SqlException;

	/**
	 * Advances to the next row.
	 * 
	 * @throws SqlException if the cursor could not be advanced
	 */
	void advance() throws SqlException;
}
