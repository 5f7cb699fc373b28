package DortaVio;

import java.util.List;

/**
 * The buffered rows of the right source of a join, scanned again for each
 * left row, with a limit on how many it holds.
 */
public class RowBuffer {

	private final ScanBuffer buffer;
	private final ColumnInfo2[] columns;
	private final ColumnInfo2[] outerColumns;
	private int limit = Integer.MAX_VALUE;
	private int position = 0;

	public RowBuffer(ScanBuffer buffer, ColumnInfo2[] columns, ColumnInfo2[] outerColumns) {
		this.buffer = buffer == null ? new ScanBuffer(null, 0) : buffer;
		this.columns = columns;
		this.outerColumns = outerColumns;
	}

	/** Starts a new scan (for the given left row). */
	public void rewind(CellRow row) {
		position = 0;
	}

	/** A copy of the next buffered row, or null at the end. */
	public CellRow next() throws Exception {
		List<CellRow> rows = buffer.getRows();
		if (position >= rows.size())
			return null;
		return rows.get(position++).copy();
	}

	/** Adds a row; false when the row is null or the limit is reached. */
	public boolean append(CellRow row) {
		if (row == null || buffer.getRows().size() >= limit)
			return false;
		buffer.getRows().add(row);
		return true;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getRowCount() {
		return buffer.getRows().size();
	}

	public void clear() {
		buffer.getRows().clear();
		position = 0;
	}

	/**
	 * A filter on the first column of the buffered rows ("name IN (...)")
	 * with at most the given number of values, or null when there are none.
	 */
	public String describe(int count) {
		if (columns == null || columns.length == 0 || buffer.getRows().isEmpty())
			return null;
		int offset = outerColumns == null ? 0 : outerColumns.length;
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (CellRow row : buffer.getRows()) {
			if (count > 0 && n >= count)
				break;
			if (row.size() <= offset)
				continue;
			JsonKey key = row.getItem(offset);
			if (key == null || key.isNull())
				continue;
			sb.append(n++ == 0 ? "" : ", ");
			Object v = key.getValue();
			if (v instanceof Number || v instanceof Boolean)
				sb.append(v);
			else
				sb.append('\'').append(String.valueOf(v).replace("'", "''")).append('\'');
		}
		if (n == 0)
			return null;
		return "[" + columns[0].getColumnName() + "] IN (" + sb + ")";
	}
}
