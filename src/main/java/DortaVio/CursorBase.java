package DortaVio;

/**
 * A forward cursor over rows of text values, read by column position.
 */
abstract class CursorBase {

	/** The position of a column by name, or -1. */
	public abstract int findColumn(String name);

	public abstract boolean next();

	public abstract String[] getColumnNames();

	public abstract int getRowCount() throws SqlException;

	/** The value of a column of the current row, or null. */
	public abstract String getString(int column) throws SqlException;

	/** True when the column of the current row has a value. */
	public abstract boolean hasValue(int column) throws SqlException;

	/** Reads the bytes of a binary column into a buffer; the number of bytes read. */
	public abstract int readBytes(int column, byte[] buffer, int offset, int length) throws SqlException;

	public abstract void close() throws SqlException;

	/** The value of the column of a name, or null when there is no such column. */
	public String getString(String name) throws SqlException {
		int column = findColumn(name);
		return column < 0 ? null : getString(column);
	}
}
