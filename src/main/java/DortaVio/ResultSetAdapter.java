/*
 * Exposes a MetaResultSet through the ResultSetWrapper interface by forwarding every call to the
 * wrapped source. Cursor moves, metadata, values, listeners and close all reach the source
 * unchanged. The only added step is in getValue with one argument, which looks up the column's SQL
 * type before reading the value.
 */
package DortaVio;

/**
 * Adapts a MetaResultSet to the ResultSetWrapper interface.
 */
final class ResultSetAdapter implements ResultSetWrapper {

	private MetaResultSet source;
	public ResultSetAdapter(MetaResultSet source){
		this.source = source;
	}
	@Override
	public boolean next() throws Exception {
		return source.next();
	}

	@Override
	public boolean previous() throws Exception {
		return source.previous();
	}

	@Override
	public boolean absolute(int i) throws Exception {
		return source.absolute(i);
	}

	@Override
	public void beforeFirst() throws Exception {
		source.beforeFirst();
	}

	@Override
	public ColumnInfo2[] getColumnInfo() throws Exception {
		return source.getColumnInfo();
	}

	@Override
	public Object getValue(int idx) throws Exception {
		// Uses the SQL type of the column at the same index in getColumnInfo as the type code, so
		// idx must be a valid index into that array.
		return getValueAt(idx, source.getColumnInfo()[idx].getSqlType());
	}

	@Override
	public Object getValueAt(int idx, int typeCode) throws Exception {

		return source.getValueAt(idx, typeCode);
	}

	@Override
	public int getRowCount() throws Exception {
		return source.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return source.getColumnCount();
	}
	@Override
	public void setFetchDirection(WarningListener direction) {
		source.setFetchDirection(direction);
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return source.isAfterLast();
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
	public boolean seekTo(int row) throws Exception {
		return source.seekTo(row);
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
