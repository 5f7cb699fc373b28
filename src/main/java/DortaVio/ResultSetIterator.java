package DortaVio;

import java.util.Hashtable;
import java.util.Vector;

class ResultSetIterator implements TableFunction {
	private ResultSetWrapper source;
	private int index;
	private TableBinding session;
	private boolean started;
	private RowBuffer buffer;

	/**
	 * Initializes a new instance.
	 */
	public ResultSetIterator(ResultSetWrapper source, int index, TableBinding session) {
		this.source = source;
		this.index = index;
		this.session = session;
	}

	/**
	 * Resets the record position using the specified "goToStart" flag.
	 */
	@Override
	public void resetCursor(boolean goToStart) throws Exception {
		// Clearing started makes the next hasNext parse the column value again into a new buffer.
		if (goToStart)
			started = false;

		if (buffer != null)
			buffer.resetRowIndex();
	}

	/**
	 * Indicates whether or not the current record has a previous record.
	 */
	@Override
	public boolean hasPrevious() throws Exception {
		if (buffer != null)
			return buffer.previousRow();

		return false;
	}

	/**
	 * Indicates whether or not another record follows the current record.
	 */
	@Override
	public boolean hasNext() throws Exception {
		// The value is parsed lazily on the first hasNext, not in the constructor.
		if (!started)
			loadValues();

		if (buffer != null)
			return buffer.nextRow();

		return false;
	}

	/**
	 * Returns the value of the specified column.
	 */
	@Override
	public String getColumnValue(String name) throws Exception {
		if (buffer != null)
			return buffer.getValue(name);

		return null;
	}

	@Override
	public ColumnMeta2 getColumnInfo(Column column) {
		return this.session.getColumnMeta(column);
	}

	/**
	 * Indicates whether the specified binding is the one associated with this
	 * object.
	 */
	@Override
	public boolean belongsTo(TableBinding session) {
		return (this.session == session);
	}

	private String getDelimiter() throws Exception {
		String delimiter = SqlNames.delimiterOf(session);

		// A null or empty delimiter falls back to a comma.
		if (StringUtils.isNullOrEmpty(delimiter))
			return ",";
		else
			return delimiter;
	}

	private void loadValues() throws Exception {
		started = true;
		String value = (String) source.readValue(index);

		buffer = new RowBuffer();

		// A null or empty value leaves an empty buffer, so hasNext returns false.
		if (!StringUtils.isNullOrEmpty(value)) {
			CsvParser parser = new CsvParser(buffer, getDelimiter(), true);

			parser.parse(value);
			parser.run();
		}
	}

	/**
	 * Helper class that buffers parsed column names and values.
	 */
	private static class RowBuffer implements RowSink {
		/**
		 * The first row ends the header; its names, normalized, map to their column position.
		 * Later rows are data, and rows without cells are dropped.
		 */
		private boolean headerDone = false;
		private Hashtable columnIndex = new Hashtable();
		private Vector<Vector<String>> rows = new Vector<Vector<String>>();
		private Vector<String> currentRow;
		/**
		 * Starts before the first row, so the first nextRow moves to row 0.
		 */
		private int rowIndex = -1;

		public RowBuffer() {
		}

		public int getRowCount() {
			return rows.size();
		}

		public boolean nextRow() {
			rowIndex++;
			return (rowIndex < getRowCount());
		}

		public boolean previousRow() {
			rowIndex--;
			return (rowIndex >= 0);
		}

		public void resetRowIndex() {
			rowIndex = -1;
		}

		public String getValue(String name) {
			// Returns null when off the rows, for an unknown column, or when the row is shorter
			// than the column's position.
			if (rowIndex < 0 || rowIndex >= getRowCount())
				return null;

			String result = null;
			Vector<String> row = rows.get(rowIndex);
			String key = StringUtils.normalizeName(name);

			if (columnIndex.containsKey(key)) {
				int index = (Integer) columnIndex.get(key);

				if (index >= 0 && index < row.size())
					result = row.get(index);
			}

			return result;
		}

		/**
		 * Adds the specified value to the current row.
		 */
		@Override
		public void addCell(String value) {
			if (!headerDone) {
				columnIndex.put(StringUtils.normalizeName(value), columnIndex.size());
			} else {
				if (currentRow == null)
					currentRow = new Vector<String>();

				currentRow.add(value);
			}
		}

		/**
		 * Signals the end of the current row.
		 */
		@Override
		public void endRow() {
			headerDone = true;

			if (currentRow != null && currentRow.size() > 0)
				rows.add(currentRow);

			currentRow = null;
		}
	}
}
