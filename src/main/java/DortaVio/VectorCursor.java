package DortaVio;

import java.sql.Types;
import java.util.Vector;

/**
 * Cursor that iterates over a Vector of rows. Each row is itself a Vector
 * holding one object per column described by the 'ColumnInfo' descriptions.
 */
class VectorCursor extends BaseCursor {
	// The rows' data. Column descriptions are passed to the constructor.
    private Vector<Vector> rows;
	// Index of the active row inside 'rows'; -1 before the first row.
    private int rowIndex = -1;
	// Result code reported by getResultCode().
    private int resultCode = -1;
	/**
     * 
     * @param ctx	The current connection interface.
     * @param columns	The column descriptions.
     * @param rows	The vector object collecting all rows.
     */
    public VectorCursor(ConnectionContext ctx, ColumnInfo[] columns, Vector<Vector> rows) {
        // Rows may be null, and the cursor then behaves as empty.
        super(ctx, null);
        this.columns = columns;
        this.rows = rows;
    }
	/**
     * Creates a cursor without columns and rows.
     * 
     * @param ctx	The current connection interface.
     * @param resultCode 	The result code to report.
     */
    public VectorCursor(ConnectionContext ctx, int resultCode) {
        // This cursor has no rows: the row count is 0 and moveNext always returns false.
        super(ctx, null);
        columns = new ColumnInfo[0];
        this.resultCode = resultCode;
    }
    
	/**
	 * Opens the cursor.
     * @throws Exception
     */
	public void open() throws Exception {
        markOpen();
    }

    @Override
	public int getRowCount() {
        if (rows == null) {
            return 0;
        }

        return rows.size();
    }
	
	/**
     * Moves the cursor one row back.
     *
	 * @return False if the cursor is on the first row.
	 * @throws Exception If database operation failed.
     */
    @Override
	public boolean movePrevious() throws Exception {
        // Only row 0 stops the backward move.
        if (rowIndex == 0) {
            return false;
        }

        rowIndex--;

        return true;
    }
	/**
     * Moves the cursor one row forward.
     *
	 * @return False if there are no rows or the cursor is on the last row.
     * @throws Exception If database operation failed.
     */
    @Override
	public boolean moveNext() throws Exception {
        if (rows == null) {
            return false;
        }
        // With an empty vector, rows.size() - 1 is -1, which equals the starting index, so no move
        // happens.
        if (rowIndex == rows.size() - 1) {
            return false;
        }

        rowIndex++;

        return true;
    }
	
	/**
     * Checks a requested row position.
     * 
	 * @param 	row	The row index.
	 * @return True if the row index lies before the current row.
     * @throws Exception
     */
    @Override
	public boolean moveTo(int row) throws Exception {
        // Nothing moves. For example, with rowIndex 3, rows 0 to 2 return true and row 3 returns
        // false.
        return (row >= 0) && (row < rowIndex);
    }
    
    /**
     * Ends cursor work and clean up resources.
	* @throws Exception I/O: Resultset closure failed.
     */
    @Override
	public void close() throws Exception {
        // The closed flag makes a second close do nothing. The index is reset and the rows dropped
        // before the base class closes.
        if (!closed) {
		rowIndex = -1;
		rows = null;
            super.close();
        }
    }
	/**
     * This method provides the resultset's column descriptions.
	* @throws Exception
     */
	@Override
	public ColumnInfo2[] getColumns() throws Exception {
        return super.getColumns();
    }

    @Override
    public Object getValue(int columnIndex) throws Exception {
        // -99 asks for the stored object unconverted, and -1 means no size override.
        return readValue(columnIndex, -99, -1);
    }	
	
	/**
	 * Fetches the data from the row's field indicated by
	 * 	<code>columnIndex</code>, converted into the indicated dataType.
	 * If the contained data is NULL then this method returns 'null'.
	 * 
     * @param columnIndex The index of the column you want this
     *                  field's data from.
	 * @param dataType	The requested java.sql.Types data type for this
	 * 			column's data.
	 *
	 * @return		Object containing the column's data in the requested
	 * 			dataType.
     * @throws Exception If database operation failed.
     */
    @Override
	public Object getValueAs(int columnIndex, int dataType) throws Exception {
        return readValue(columnIndex, dataType, -1);
    }

	
	/**
	 * Provides the field count of the active row.
	 * 
	 * @return		The amount of columns this row contains.
     */
    @Override
	public int getColumnCount() {
        // The count comes from the active row's vector, which may differ from the number of column
        // descriptions. It is 0 before the first row.
        if (rows == null || rowIndex < 0) {
            return 0;
        }

        return rows.get(rowIndex).size();
    }
	
    @Override
	public int getResultCode() throws Exception {
		return resultCode;
    }
	
	@Override
	public void attach(ConnectionAware objReference) {}
	/**
	 * Returns the currently active record's index.
	 *
	 * @return		The currently active record's index. Starts with 0 for the
	 * 		first record.
     * @throws Exception If database operation failed.
     */
    @Override
	public int getRowIndex() throws Exception {
        return rowIndex;
    }
    
	public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

	private Object readValue(int columnIndex, int dataType, int overrideSize) throws Exception {
        if (rows == null) {
            return null;
        }
        // Requires a current row. At index -1, Vector.get throws an index exception.
        Object col = rows.get(rowIndex).get(columnIndex);
        // A null field is returned as null without any conversion.
        if (col == null) {
            return col;
        }
		
        ColumnInfo outgoingColumn = columns[columnIndex];

        // -99 requests the value unconverted
        if (dataType != -99 && dataType != columns[columnIndex].getDataType()) {
            // NUMERIC, DECIMAL, FLOAT and DOUBLE take the column's scale unless one is given
            switch (dataType) {
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    // These four types use the column's scale when no size was given.
                    if (overrideSize == -1) {
                        overrideSize = outgoingColumn.getScale();
                    }
                    break;
                default:
                    break;
            }
        
            try {
                // The value is converted from its String.valueOf text.
                return converters[columnIndex].convert(String.valueOf(col), dataType, overrideSize);
            } catch (Exception e) {
                String message = "Error obtaining value for column '" + outgoingColumn.getName() + "': " + StringUtils.describe(e);
                // For warning-only types, the failure goes to the listener, if one is set, and
                // null is returned. Other types throw with the cause attached.
                if (isWarningOnly(dataType)) {
		    if (this.warningListener != null) {
                        this.warningListener.addWarning(0, "", message);
                    }
                    return null;
                }
		    throw new SqlException("", message, e);
            }
        }
        return col;
    }
    
}
