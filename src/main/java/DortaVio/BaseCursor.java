package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Base of the engine's row cursors: the connection they read for, the open
 * and closed state, the row position, the column descriptions and the
 * converters that turn the text of a cell into a value of the column type.
 * The navigation methods work on the row position and the row count; a
 * cursor overrides those it serves from its own source.
 */
public abstract class BaseCursor implements ResultSetWrapper {

	/** Turns the text of a cell into a value of a SQL type. */
	public interface TextConverter {
		Object convert(String text, int sqlType, int size, boolean toGmt) throws Exception;

		default Object convert(String text, int sqlType, int size) throws Exception {
			return convert(text, sqlType, size, false);
		}
	}

	/** Receives conversion problems that are reported, not thrown. */
	public interface WarningSink {
		void addWarning(int code, String state, String message);
	}

	/** The converter of one column. */
	protected static class ColumnHandler {
		public final TextConverter converter;

		public ColumnHandler(TextConverter converter) {
			this.converter = converter;
		}
	}

	/** The connection the cursor reads for. */
	protected ConnectionContext connection;

	/** The engine context of the connection, when the cursor was given one. */
	protected DateRangeContext owner;

	/** The listener of the cursor's results. */
	protected WarningListener listener;

	/** Where conversion warnings go, or null. */
	protected WarningSink warningListener;

	/** The result being read, for cursors over other results. */
	protected DataReader reader;

	/** The metadata of the result being read. */
	protected Object metadata;

	/** The columns, as the cursor describes them. */
	protected ColumnInfo[] columns;

	/** The columns with their full metadata. */
	protected ColumnInfo2[] columnMeta;

	/** One converter per column. */
	protected TextConverter[] converters;

	/** One handler per column. */
	protected ColumnHandler[] columnHandlers;

	protected boolean closed = false;
	protected boolean opened = false;
	protected int position = -1;

	protected BaseCursor(Object context, WarningListener listener) {
		if (context instanceof ConnectionContext)
			this.connection = (ConnectionContext) context;
		if (context instanceof DateRangeContext)
			this.owner = (DateRangeContext) context;
		if (context instanceof WarningSink)
			this.warningListener = (WarningSink) context;
		this.listener = listener;
	}

	/** Builds the converters of the columns. */
	protected void initialize() {
		int n = columnMeta != null ? columnMeta.length : (columns != null ? columns.length : 0);
		converters = new TextConverter[n];
		columnHandlers = new ColumnHandler[n];
		for (int i = 0; i < n; i++) {
			converters[i] = DEFAULT_CONVERTER;
			columnHandlers[i] = new ColumnHandler(DEFAULT_CONVERTER);
		}
	}

	/** Marks the cursor open and prepares its converters. */
	protected void markOpen() {
		opened = true;
		closed = false;
		position = -1;
		if (converters == null)
			initialize();
	}

	public boolean isOpen() {
		return opened && !closed;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Conversion errors of these types give NULL instead of failing. */
	protected boolean isConversionErrorIgnored(int sqlType) {
		return owner != null && owner.getBoolean("IgnoreConversionErrors", false);
	}

	/** Conversion errors of these types are reported as warnings only. */
	protected boolean isWarningOnly(int sqlType) {
		switch (sqlType) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return true;
		default:
			return false;
		}
	}

	public void setListener(WarningListener value) {
		this.listener = value;
	}

	public void addListener(WarningListener value) {
		this.listener = value;
	}

	public void attach(ConnectionAware reference) {
	}

	public boolean isScrollable() throws Exception {
		return getRowCount() >= 0;
	}

	public boolean isUpdateResult() {
		return false;
	}

	public boolean nextResultSet() throws Exception {
		return false;
	}

	public boolean nextResult() throws Exception {
		return nextResultSet();
	}

	public int getResultCode() throws Exception {
		return -1;
	}

	/** The number of rows, -1 when unknown. */
	public int getRowCount() throws Exception {
		return -1;
	}

	public int getRow() {
		return position + 1;
	}

	public int getRowIndex() throws Exception {
		return position;
	}

	public boolean next() throws Exception {
		return moveNext();
	}

	public boolean moveNext() throws Exception {
		int count = getRowCount();
		if (count >= 0 && position + 1 < count) {
			position++;
			return true;
		}
		if (count >= 0)
			position = count;
		return false;
	}

	public boolean previous() throws Exception {
		return movePrevious();
	}

	public boolean movePrevious() throws Exception {
		if (position > 0) {
			position--;
			return true;
		}
		position = -1;
		return false;
	}

	/** Moves to a row (0-based). */
	public boolean moveTo(int row) throws Exception {
		int count = getRowCount();
		if (row < 0 || (count >= 0 && row >= count))
			return false;
		position = row;
		return true;
	}

	/** Moves to a row (1-based, negative from the end). */
	public boolean absolute(int row) throws Exception {
		int count = getRowCount();
		if (row < 0 && count >= 0)
			row = count + row + 1;
		return moveTo(row - 1);
	}

	public boolean seekTo(int row) throws Exception {
		return moveTo(row);
	}

	/** Whether the cursor went past its last row (known only when the row count is). */
	public boolean isAfterLast() throws Exception {
		int count = getRowCount();
		return count >= 0 && position >= count;
	}

	public boolean seekRow(int row) throws Exception {
		return moveTo(row);
	}

	/** The columns: their full metadata, else those of the result being read, else the columns as described. */
	public ColumnInfo2[] getColumns() throws Exception {
		if (columnMeta != null)
			return columnMeta;
		if (metadata instanceof ColumnInfo2[])
			return (ColumnInfo2[]) metadata;
		ColumnInfo[] source = columns != null ? columns : new ColumnInfo[0];
		ColumnInfo2[] result = new ColumnInfo2[source.length];
		for (int i = 0; i < source.length; i++)
			result[i] = (ColumnInfo2) source[i];
		return result;
	}

	public int getColumnCount() {
		return columns != null ? columns.length : (columnMeta != null ? columnMeta.length : 0);
	}

	public Object getValue(int columnIndex) throws Exception {
		return getObject(columnIndex);
	}

	public Object getValue(int columnIndex, int dataType) throws Exception {
		return getObject(columnIndex, dataType);
	}

	public Object getValueAs(int columnIndex, int dataType) throws Exception {
		return getObject(columnIndex, dataType);
	}

	public Object getObject(int ordinal) throws Exception {
		return getObject(ordinal, -99);
	}

	/** The value of a column of the current row, converted to a type (-99: the column's). */
	public Object getObject(int ordinal, int targetType) throws Exception {
		if (reader == null)
			throw new SqlException("SqlException", "No current row.");
		return reader.getValue(ordinal, targetType);
	}

	public void close() throws Exception {
		if (reader != null) {
			reader.close();
			reader = null;
		}
		closed = true;
	}

	/** Converts text to the Java value of a SQL type. */
	public static final TextConverter DEFAULT_CONVERTER = new TextConverter() {
		@Override
		public Object convert(String text, int sqlType, int size, boolean toGmt) throws Exception {
			if (text == null)
				return null;
			String t = text.trim();
			switch (sqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return Boolean.valueOf("1".equals(t) || "true".equalsIgnoreCase(t));
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return t.length() == 0 ? null : Integer.valueOf((int) Double.parseDouble(t));
			case Types.BIGINT:
				return t.length() == 0 ? null : Long.valueOf(new BigDecimal(t).longValue());
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return t.length() == 0 ? null : Double.valueOf(t);
			case Types.NUMERIC:
			case Types.DECIMAL: {
				if (t.length() == 0)
					return null;
				BigDecimal d = new BigDecimal(t);
				return size > 0 ? d.setScale(size, BigDecimal.ROUND_HALF_UP) : d;
			}
			case Types.DATE:
				return t.length() == 0 ? null : java.sql.Date.valueOf(t.length() > 10 ? t.substring(0, 10) : t);
			case Types.TIME: {
				if (t.length() == 0)
					return null;
				String s = t.indexOf('.') >= 0 ? t.substring(0, t.indexOf('.')) : t;
				return java.sql.Time.valueOf(s.length() > 8 ? s.substring(s.length() - 8) : s);
			}
			case Types.TIMESTAMP: {
				if (t.length() == 0)
					return null;
				String s = t.replace('T', ' ');
				if (s.endsWith("Z"))
					s = s.substring(0, s.length() - 1);
				if (s.length() == 10)
					s = s + " 00:00:00";
				return java.sql.Timestamp.valueOf(s);
			}
			default:
				return text;
			}
		}
	};
}
