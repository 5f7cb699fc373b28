package DortaVio;

/**
 * The first rows of a result, up to a number (the row limit of a trial licence).
 */
public class LimitedResultSet implements ResultSetWrapper {
	private final ResultSetWrapper source;
	private final int limit;
	private int count;

	public LimitedResultSet(ResultSetWrapper source, int limit) {
		this.source = source;
		this.limit = limit;
	}

	@Override
	public boolean next() throws Exception {
		if (count >= limit) {
			return false;
		}
		if (source.next()) {
			count++;
			return true;
		}
		return false;
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return count >= limit || source.isAfterLast();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return source.getColumns();
	}

	@Override
	public void close() throws Exception {
		source.close();
	}

	@Override
	public int getRowCount() throws Exception {
		return Math.min(source.getRowCount(), limit);
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		return row < limit && source.seekTo(row);
	}

	@Override
	public int getColumnCount() {
		return source.getColumnCount();
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		return source.getObject(columnIndex);
	}

	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		return source.getValue(columnIndex, resultType);
	}

	@Override
	public void addListener(WarningListener listener) {
		source.addListener(listener);
	}
}
