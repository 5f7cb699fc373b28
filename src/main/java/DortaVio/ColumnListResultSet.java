package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A result of rows held in memory, with the columns that describe them (an empty result when
 * no rows are given).
 */
public class ColumnListResultSet implements ResultSetWrapper {
	private final ColumnInfo2[] columns;
	private final List<Object[]> rows;
	private final List<WarningListener> listeners = new ArrayList<WarningListener>();
	private int position = -1;

	public ColumnListResultSet(ColumnInfo2[] columns) {
		this(columns, new ArrayList<Object[]>());
	}

	public ColumnListResultSet(ColumnInfo2[] columns, List<Object[]> rows) {
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
		this.rows = rows;
	}

	@Override
	public boolean next() throws Exception {
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return position >= rows.size();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public void close() throws Exception {
		position = rows.size();
	}

	@Override
	public int getRowCount() throws Exception {
		return rows.size();
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		if (row < -1 || row > rows.size()) {
			return false;
		}
		position = row;
		return row >= 0 && row < rows.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		if (position < 0 || position >= rows.size()) {
			throw new SqlException("ResultSetException", "There is no current row.");
		}
		Object[] row = rows.get(position);
		return columnIndex < row.length ? row[columnIndex] : null;
	}

	/** The value of the column converted to a java.sql.Types type. */
	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		Object value = getObject(columnIndex);
		if (value == null) {
			return null;
		}
		switch (resultType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NVARCHAR:
		case Types.NCHAR:
		case Types.LONGNVARCHAR:
			return Converter.asString(value, null);
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return Integer.valueOf(Converter.toInt(value, 0));
		case Types.BIGINT:
			return Long.valueOf(Converter.toLong(value, 0));
		case Types.DOUBLE:
		case Types.FLOAT:
			return Double.valueOf(Converter.toDouble(value, 0));
		case Types.REAL:
			return Float.valueOf(Converter.toFloat(value, 0));
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.valueOf(Converter.toBoolean(value, false));
		case Types.DECIMAL:
		case Types.NUMERIC:
			return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
		default:
			return value;
		}
	}

	@Override
	public void addListener(WarningListener listener) {
		listeners.add(listener);
	}
}
