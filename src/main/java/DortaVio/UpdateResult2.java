package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A result over rows kept in memory (the rows a statement generated, the documents of a page): its
 * columns are those of the select it answers, or the names of its first row. Its update count is the
 * number of rows unless it is set (-1 for a result of rows).
 */
public class UpdateResult2 implements ResultSetWrapper, DataReader {
	private final ConnectionContext connection;
	private final List<ResultRow> rows;
	private final ColumnInfo2[] columns;
	private Hashtable<String, ColumnLocator> columnLocators;
	private PageIterator pageIterator;
	private Object result;
	private int updateCount;
	private int position = -1;
	private final List<WarningListener> listeners = new ArrayList<WarningListener>();

	public UpdateResult2(ConnectionContext connection, QueryBuilder select, List<ResultRow> rows) {
		this.connection = connection;
		this.rows = rows == null ? new ArrayList<ResultRow>() : rows;
		this.columns = buildColumns(select, this.rows);
		this.updateCount = this.rows.size();
	}

	private static ColumnInfo2[] buildColumns(QueryBuilder select, List<ResultRow> rows) {
		List<String> names = new ArrayList<String>();
		if (select != null) {
			for (Object item : select.getColumns()) {
				Column column = (Column) item;
				names.add(StringUtils.isNullOrEmpty(column.getAlias()) ? column.getName() : column.getAlias());
			}
		} else if (!rows.isEmpty()) {
			names.addAll(rows.get(0).getNames());
		}
		ColumnInfo2[] result = new ColumnInfo2[names.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new ColumnInfo2(i, "", "", names.get(i), names.get(i), java.sql.Types.VARCHAR, 2000);
		}
		return result;
	}

	public ConnectionContext getConnection() {
		return connection;
	}

	public void setColumnLocators(Hashtable<String, ColumnLocator> columnLocators) {
		this.columnLocators = columnLocators;
	}

	public Hashtable<String, ColumnLocator> getColumnLocators() {
		return columnLocators;
	}

	public PageIterator getPageIterator() {
		return pageIterator;
	}

	public void setPageIterator(PageIterator pageIterator) {
		this.pageIterator = pageIterator;
	}

	/** The result this one stands for (the result set of the page), if any. */
	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	@Override
	public int getUpdateCount() {
		return updateCount;
	}

	public List<ResultRow> getRows() {
		return rows;
	}

	@Override
	public boolean next() {
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	@Override
	public boolean isAfterLast() {
		return position >= rows.size();
	}

	@Override
	public ColumnInfo2[] getColumns() {
		return columns;
	}

	@Override
	public void close() {
		position = rows.size();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public boolean seekTo(int row) {
		if (row < 0) {
			position = -1;
			return false;
		}
		position = Math.min(row, rows.size());
		return position < rows.size();
	}

	@Override
	public boolean absolute(int row) {
		return seekTo(row);
	}

	@Override
	public boolean previous() {
		if (position >= 0) {
			position--;
		}
		return position >= 0;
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
		ResultRow row = rows.get(position);
		Vector values = row.getValues();
		if (values != null && !values.isEmpty()) {
			return row.getValue(columnIndex);
		}
		return row.get(columns[columnIndex].getName());
	}

	@Override
	public Object getObject(int columnIndex, int resultType) throws Exception {
		return getValue(columnIndex, resultType);
	}

	@Override
	public Object getValue(int columnIndex) throws Exception {
		return getObject(columnIndex);
	}

	/** The value of a column converted to a JDBC type (text, numbers and booleans). */
	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		Object value = getObject(columnIndex);
		if (value == null) {
			return null;
		}
		switch (resultType) {
		case java.sql.Types.VARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NVARCHAR:
			return Converter.asString(value, null);
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			return Integer.valueOf(Converter.toInt(value, 0));
		case java.sql.Types.BIGINT:
			return Long.valueOf(Converter.toLong(value, 0L));
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			return Double.valueOf(Converter.toDouble(value, 0d));
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.BIT:
			return Boolean.valueOf(Converter.toBoolean(value, false));
		default:
			return value;
		}
	}

	@Override
	public void addListener(WarningListener listener) {
		listeners.add(listener);
	}

	@Override
	public void setWarningListener(WarningListener listener) {
		addListener(listener);
	}
}
