package DortaVio;

import java.sql.Types;

/**
 * The live rows of a CACHE statement run with the SoftDelete option: the rows of the source with one
 * more column, _cdata_deleted, that is false for every row read (rows deleted at the source are marked
 * true in the cache instead of being removed).
 */
public class SoftDeleteResultSet implements ResultSetWrapper {
	/** The name of the column that marks the deleted rows. */
	public static final String DELETED_COLUMN = "_cdata_deleted";

	private final ResultSetWrapper source;
	private ColumnInfo2[] columns;

	public SoftDeleteResultSet(ResultSetWrapper source) {
		this.source = source;
	}

	@Override
	public boolean next() throws Exception {
		return source.next();
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return source.isAfterLast();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		if (columns == null) {
			ColumnInfo2[] sourceColumns = source.getColumns();
			columns = new ColumnInfo2[sourceColumns.length + 1];
			System.arraycopy(sourceColumns, 0, columns, 0, sourceColumns.length);
			columns[sourceColumns.length] = new ColumnInfo2(sourceColumns.length, null, null, null, DELETED_COLUMN,
					Types.BIT, 0, 1, 1, 0, false, false, false, true, false, false, false, null, null, null);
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
		return source.seekTo(row);
	}

	@Override
	public int getColumnCount() {
		return source.getColumnCount() + 1;
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		return columnIndex == source.getColumnCount() ? Boolean.FALSE : source.getObject(columnIndex);
	}

	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		return columnIndex == source.getColumnCount() ? Boolean.FALSE : source.getValue(columnIndex, resultType);
	}

	@Override
	public void addListener(WarningListener listener) {
		source.addListener(listener);
	}
}
