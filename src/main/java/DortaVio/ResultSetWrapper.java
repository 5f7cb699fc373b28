package DortaVio;

/**
 * A cursor over the rows of a result that the engine runs: a reader that also moves to a row,
 * knows when it is past the last row, and tells listeners of warnings and pages.
 */
public interface ResultSetWrapper extends DataReader {
	boolean next() throws Exception;

	boolean isAfterLast() throws Exception;

	ColumnInfo2[] getColumns() throws Exception;

	void close() throws Exception;

	int getRowCount() throws Exception;

	/** Moves to a row; ResultCursor2.noRowIndex goes back before the first row. */
	boolean seekTo(int row) throws Exception;

	int getColumnCount();

	Object getObject(int columnIndex) throws Exception;

	/** The value of a column of the current row converted to a JDBC type. */
	Object getValue(int columnIndex, int resultType) throws Exception;

	void addListener(WarningListener listener);

	default boolean moveNext() throws Exception {
		return next();
	}

	default boolean read() throws Exception {
		return next();
	}

	default boolean moveTo(int row) throws Exception {
		return seekTo(row);
	}

	default boolean absolute(int row) throws Exception {
		return seekTo(row);
	}

	/** Moves to the row before; a cursor that only goes forward refuses. */
	default boolean previous() throws Exception {
		throw new SqlException("ResultSetException", "The rows are read forward only.");
	}

	/** Goes back before the first row. */
	default void beforeFirst() throws Exception {
		seekTo(ResultCursor2.noRowIndex);
	}

	/** Adds a listener of the result (an adapter of the result passes its listener on). */
	default void setFetchDirection(WarningListener listener) {
		addListener(listener);
	}

	default Object getValue(int columnIndex) throws Exception {
		return getObject(columnIndex);
	}

	default Object readValue(int columnIndex) throws Exception {
		return getObject(columnIndex);
	}

	default Object getObject(int columnIndex, int resultType) throws Exception {
		return getValue(columnIndex, resultType);
	}

	default Object getValueAt(int columnIndex, int resultType) throws Exception {
		return getValue(columnIndex, resultType);
	}

	/** The value of the column of a name (matched without case), converted to a JDBC type. */
	default Object getValue(String columnName, int resultType) throws Exception {
		ColumnInfo2[] columns = getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (StringUtils.equalsIgnoreCase(columns[i].getName(), columnName)) {
				return getValue(i, resultType);
			}
		}
		throw new SqlException("ResultSetException", "Column not found: " + columnName + ".");
	}

	default ColumnInfo2[] getColumnInfo() throws Exception {
		return getColumns();
	}

	default ColumnInfo2[] getColumnInfos() throws Exception {
		return getColumns();
	}

	/** A cursor over rows changed none: its update count is -1, as JDBC has it. */
	default int getUpdateCount() throws Exception {
		return -1;
	}

	default int getAffectedCount() throws Exception {
		return getUpdateCount();
	}

	default int getAffectedRows() throws Exception {
		return getUpdateCount();
	}

	default void setListener(WarningListener listener) {
		addListener(listener);
	}

	default void setWarningListener(WarningListener listener) {
		addListener(listener);
	}

	/** Ties the cursor to the object that owns its connection; plain cursors need nothing from it. */
	default void attach(ConnectionAware owner) {
	}
}
