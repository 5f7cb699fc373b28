package DortaVio;

/**
 * A reader over the rows a data source returns: its columns and, row after row, the values of the
 * current row. Readers that only go forward keep the defaults of the moving methods.
 */
public interface DataReader {
	boolean next() throws Exception;

	void close() throws Exception;

	ColumnInfo[] getColumns() throws Exception;

	int getColumnCount();

	Object getObject(int index) throws Exception;

	/** The value of a column of the current row converted to a JDBC type. */
	Object getObject(int index, int type) throws Exception;

	/** A forward-only reader can not go back. */
	default boolean previous() throws Exception {
		return false;
	}

	/** A forward-only reader can not move to a row. */
	default boolean absolute(int row) throws Exception {
		return false;
	}

	/** The number of rows, or -1 when the reader does not know it. */
	default int getRowCount() throws Exception {
		return -1;
	}

	default boolean hasRows() throws Exception {
		return getRowCount() != 0;
	}

	/** A reader of one result has no next result. */
	default boolean nextResult() throws Exception {
		return false;
	}

	/** A reader of rows changed none: its update count is -1, as JDBC has it. */
	default int getUpdateCount() throws Exception {
		return -1;
	}

	default Object getValue(int index) throws Exception {
		return getObject(index);
	}

	default Object getValue(int index, int type) throws Exception {
		return getObject(index, type);
	}

	default Object getValueAs(int index, int type) throws Exception {
		return getObject(index, type);
	}

	default String getString(int index) throws Exception {
		return Converter.asString(getObject(index), null);
	}

	default boolean isNull(int index) throws Exception {
		return getObject(index) == null;
	}

	/** Ties the reader to the object that owns its connection; plain readers need nothing from it. */
	default void setContext(ConnectionAware owner) {
	}

	/** Plain readers report no warnings. */
	default void setWarningListener(WarningListener listener) {
	}
}
