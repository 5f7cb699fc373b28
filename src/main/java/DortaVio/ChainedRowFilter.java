package DortaVio;

/**
 * Two row filters one after the other.
 */
public class ChainedRowFilter implements RowFilter {
	private final RowFilter first;
	private final RowFilter second;

	public ChainedRowFilter(RowFilter first, RowFilter second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public ColumnInfo2[] filterColumns(ColumnInfo2[] columns) throws Exception {
		return second.filterColumns(first.filterColumns(columns));
	}

	@Override
	public Object[] filterRow(ColumnInfo2[] columns, Object[] values) throws Exception {
		Object[] row = first.filterRow(columns, values);
		return row == null ? null : second.filterRow(first.filterColumns(columns), row);
	}
}
