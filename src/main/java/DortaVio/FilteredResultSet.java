package DortaVio;

/**
 * The rows of a result passed through a row filter: dropped rows are skipped, and the values
 * and column names are the filter's.
 */
public class FilteredResultSet implements ResultSetWrapper {
	private final RowFilter filter;
	private final ParsedStatement command;
	private final ResultSetWrapper source;
	private ColumnInfo2[] sourceColumns;
	private ColumnInfo2[] columns;
	private Object[] current;
	private Object[] original;

	/**
	 * @param command the query that gave the rows
	 */
	public FilteredResultSet(RowFilter filter, ParsedStatement command, ResultSetWrapper source) {
		this.filter = filter;
		this.command = command;
		this.source = source;
	}

	public ParsedStatement getCommand() {
		return command;
	}

	@Override
	public boolean next() throws Exception {
		ColumnInfo2[] read = getSourceColumns();
		while (source.next()) {
			Object[] values = new Object[read.length];
			for (int i = 0; i < values.length; i++) {
				try {
					values[i] = source.getObject(i);
				} catch (Exception ex) {
					values[i] = ex;
				}
			}
			original = values.clone();
			current = filter.filterRow(read, values);
			if (current != null) {
				return true;
			}
		}
		current = null;
		return false;
	}

	private ColumnInfo2[] getSourceColumns() throws Exception {
		if (sourceColumns == null) {
			sourceColumns = source.getColumns();
		}
		return sourceColumns;
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return source.isAfterLast();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		if (columns == null) {
			columns = filter.filterColumns(getSourceColumns());
		}
		return columns;
	}

	@Override
	public void close() throws Exception {
		source.close();
	}

	@Override
	public int getRowCount() throws Exception {
		return source.getRowCount();
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		throw new SqlException("ResultSetException", "The filtered rows are read forward only.");
	}

	@Override
	public int getColumnCount() {
		return source.getColumnCount();
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		return current[columnIndex];
	}

	/** The value as the source converts it, unless the filter changed it. */
	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		if (current[columnIndex] == original[columnIndex]) {
			return source.getValue(columnIndex, resultType);
		}
		return current[columnIndex];
	}

	@Override
	public void addListener(WarningListener listener) {
		source.addListener(listener);
	}
}
