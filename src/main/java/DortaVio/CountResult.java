package DortaVio;

/**
 * The result of a statement that changes rows: no rows of its own, only
 * the number of rows affected.
 */
public class CountResult implements ResultSetWrapper {

	private final int count;
	private WarningListener listener;

	public CountResult(int count) {
		this.count = count;
	}

	@Override
	public boolean next() throws Exception {
		return false;
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return true;
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return new ColumnInfo2[0];
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public int getRowCount() throws Exception {
		return count;
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		return false;
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		throw new SqlException("ResultSetException", "The result of an update has no rows.");
	}

	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		return getObject(columnIndex);
	}

	@Override
	public void addListener(WarningListener listener) {
		this.listener = listener;
	}

	@Override
	public int getUpdateCount() throws Exception {
		return count;
	}
}
