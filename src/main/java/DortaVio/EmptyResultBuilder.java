package DortaVio;

import java.util.List;
import java.util.Vector;

/**
 * Builds the results the engine makes itself: an update count with no rows, or rows held in
 * memory under given columns.
 */
public class EmptyResultBuilder {
	private final Object context;
	private final Connection2 connection;
	private ColumnInfo2[] columns = new ColumnInfo2[0];
	private Vector rows = new Vector();
	private int updateCount = -1;
	private ResultSetWrapper payload;

	/**
	 * @param context the session or connection the result is made for
	 * @param connection the connection, when it is not the context
	 */
	public EmptyResultBuilder(Object context, Connection2 connection) {
		this.context = context;
		this.connection = connection;
	}

	public Object getContext() {
		return this.context;
	}

	public Connection2 getConnection() {
		return this.connection;
	}

	/** A result of no rows that changed a number of rows. */
	public EmptyResultBuilder setUpdateCount(int count) {
		this.updateCount = count;
		return this;
	}

	public EmptyResultBuilder setCount(int count) {
		return setUpdateCount(count);
	}

	public EmptyResultBuilder withCount(int count) {
		return setUpdateCount(count);
	}

	public EmptyResultBuilder withSize(int count) {
		return setUpdateCount(count);
	}

	public EmptyResultBuilder setAffectedRows(int count) {
		return setUpdateCount(count);
	}

	/** Rows under columns: each row a Vector (or Object[]) of values in the order of the columns. */
	public EmptyResultBuilder setData(ColumnInfo2[] columns, Vector rows) {
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
		this.rows = rows == null ? new Vector() : rows;
		return this;
	}

	public EmptyResultBuilder withColumns(ColumnInfo2[] columns, Vector rows) {
		return setData(columns, rows);
	}

	/** The rows of a result another executor made: a reader, or rows under the given columns. */
	public EmptyResultBuilder withData(Object payload, ColumnInfo2[] columns) {
		if (payload instanceof ResultSetWrapper) {
			this.payload = (ResultSetWrapper) payload;
		} else {
			setData(columns, payload instanceof Vector ? (Vector) payload : new Vector());
		}
		return this;
	}

	public Result build() {
		return new Result(this.columns, this.rows, this.updateCount);
	}

	/**
	 * Rows read from documents, under the columns of a mapping: each value is taken by the column
	 * name from the row's column positions, or from its named values.
	 */
	public Result build(ColumnLocator mapping, List<ResultRow> records, TableName table) {
		ColumnInfo2[] cols = mapping.toArray();
		Vector data = new Vector();
		for (ResultRow record : records) {
			Vector values = new Vector();
			java.util.HashMap index = record.getColumnIndex();
			for (ColumnInfo2 col : cols) {
				Object value = null;
				Object pos = index == null ? null : index.get(col.getName());
				if (pos instanceof Integer) {
					value = record.getValue(((Integer) pos).intValue());
				} else {
					value = record.getValue(col.getName());
				}
				values.add(value);
			}
			data.add(values);
		}
		return new Result(cols, data, -1);
	}

	/** Rows under columns described by their descriptors (name, size and scale; values as text). */
	public Result build(ColumnDescriptor[] descriptors, Vector rows) {
		ColumnInfo2[] cols = new ColumnInfo2[descriptors == null ? 0 : descriptors.length];
		for (int i = 0; i < cols.length; i++) {
			ColumnDescriptor d = descriptors[i];
			cols[i] = new ColumnInfo2(i, null, null, null, d.getName(), java.sql.Types.VARCHAR, 0, d.getSize(), 0,
					d.getScale(), false, false, false, true, true, false, false, d.getComment(), null, null);
		}
		return setData(cols, rows).build();
	}

	/** The reader of the data given: the other executor's reader, or the rows held. */
	public ResultSetWrapper createReader() {
		return this.payload != null ? this.payload : build();
	}

	/** Rows held in memory, read forward or by position. */
	public static class Result implements ResultSetWrapper, DataReader {
		private final ColumnInfo2[] columns;
		private final Vector rows;
		private final int updateCount;
		private int current = -1;
		private WarningListener listener;

		Result(ColumnInfo2[] columns, Vector rows, int updateCount) {
			this.columns = columns;
			this.rows = rows;
			this.updateCount = updateCount;
		}

		/** The rows as the reader a statement returns. */
		public ResultSetWrapper toResult() {
			return this;
		}

		@Override
		public boolean next() {
			if (this.current < this.rows.size()) {
				this.current++;
			}
			return this.current < this.rows.size();
		}

		@Override
		public boolean previous() {
			if (this.current >= 0) {
				this.current--;
			}
			return this.current >= 0;
		}

		@Override
		public boolean isAfterLast() {
			return this.current >= this.rows.size();
		}

		@Override
		public boolean seekTo(int row) {
			this.current = Math.max(-1, Math.min(row, this.rows.size()));
			return this.current >= 0 && this.current < this.rows.size();
		}

		@Override
		public boolean absolute(int row) {
			return seekTo(row);
		}

		@Override
		public ColumnInfo2[] getColumns() {
			return this.columns;
		}

		@Override
		public int getColumnCount() {
			return this.columns.length;
		}

		@Override
		public int getRowCount() {
			return this.rows.size();
		}

		@Override
		public int getUpdateCount() {
			return this.updateCount;
		}

		@Override
		public Object getObject(int index) throws SqlException {
			if (this.current < 0 || this.current >= this.rows.size()) {
				throw new SqlException("ResultSetException", "The cursor is not on a row.");
			}
			Object row = this.rows.get(this.current);
			if (row instanceof Object[]) {
				return ((Object[]) row)[index];
			}
			return ((List) row).get(index);
		}

		@Override
		public Object getObject(int index, int type) throws Exception {
			return getValue(index, type);
		}

		/** The value converted to a JDBC type: text is parsed, other values are given as they are. */
		@Override
		public Object getValue(int index, int type) throws Exception {
			Object value = getObject(index);
			if (value instanceof String && type != java.sql.Types.VARCHAR) {
				return ValueConverter.DEFAULT.parse((String) value, type, 0);
			}
			return value;
		}

		@Override
		public Object getValue(int index) throws Exception {
			return getObject(index);
		}

		@Override
		public void addListener(WarningListener listener) {
			this.listener = listener;
		}

		@Override
		public void setWarningListener(WarningListener listener) {
			this.listener = listener;
		}

		public WarningListener getListener() {
			return this.listener;
		}

		@Override
		public void close() {
			this.current = this.rows.size();
		}
	}
}
